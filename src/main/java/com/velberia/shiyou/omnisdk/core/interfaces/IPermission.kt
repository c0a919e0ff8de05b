/*
 * Lets a channel declare the runtime permissions it asks for.
 */
package com.velberia.shiyou.omnisdk.core.interfaces

interface IPermission {
    /**
     * The runtime permissions the channel asks for.
     */
    fun permissions(): Array<String>
}
