/*
 * Callback contract reporting a typed success, a cancellation, or an SDK error with an optional
 * channel error code.
 */
package com.velberia.shiyou.omnisdk.plugin.account

interface AccountApiCallback<T> {
    fun onSuccess(result: T)
    fun onCancel()
    fun onError(sdkError: Pair<Int, String>, channelError: Pair<Int, String>?)
}
