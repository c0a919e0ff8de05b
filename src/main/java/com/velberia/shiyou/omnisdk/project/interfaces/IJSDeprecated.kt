/*
 * Groups three deprecated methods; each ReplaceWith names the newer method to call instead, so the
 * IDE can offer that substitution.
 */
package com.velberia.shiyou.omnisdk.project.interfaces

@Deprecated("Deprecated API")
interface IJSDeprecated {
    @Deprecated("Deprecated interface", ReplaceWith("closeWeb()"))
    fun webClose()

    @Deprecated("Deprecated interface", ReplaceWith("getChannelParams()"))
    fun getSGAppInfo(): String

    @Deprecated("Deprecated interface", ReplaceWith("getCpParams()"))
    fun getCpCustomParams(): String
}
