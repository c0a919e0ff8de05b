/*
 * Internal form of the no-data result callback, used inside the SDK core.
 */
package com.velberia.shiyou.omnisdk.core.callback.inner

interface ResponseCallback {
    fun onSuccess()

    fun onFailure(responseCode: Pair<Int, String>)
}
