/*
 * Declares a login listener with three outcomes: success, failure with a code-and-message pair,
 * and cancellation.
 */
package com.velberia.shiyou.omnisdk.project.callback

import kotlin.Pair

interface LoginCallback{
    fun onSuccess()
    fun onFailure(responseCode: Pair<Int, String>)
    fun onCancel()
}
