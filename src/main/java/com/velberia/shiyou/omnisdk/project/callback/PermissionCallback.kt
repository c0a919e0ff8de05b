/*
 * Declares a callback that receives its result as one JSON string, which the implementer must
 * parse.
 */
package com.velberia.shiyou.omnisdk.project.callback

interface PermissionCallback{
    fun onResult(jsonString: String)
}
