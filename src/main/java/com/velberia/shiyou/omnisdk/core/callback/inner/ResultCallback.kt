/*
 * Internal form of the JSON result callback, used inside the SDK core.
 */
package com.velberia.shiyou.omnisdk.core.callback.inner

interface ResultCallback {
    fun onSuccess(resultJson: String)

    fun onFailure(responseCode: Pair<Int, String>)
}
