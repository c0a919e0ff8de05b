/*
 * Receives the outcome of loading one ad, keyed by its id.
 */
package com.velberia.shiyou.omnisdk.api.callback

/** 广告加载回调 */
interface AdLoadCallback {
    fun onLoadSucceed(adId: String, adSource: String)

    fun onLoadFailed(adId: String, responseCode: Pair<Int, String>)
}
