/*
 * Deprecated callback for an ad's display lifecycle, with hooks for show success or failure,
 * leaving, closing, clicks and rewards. Most hooks receive the ad id and source.
 */
package com.velberia.shiyou.omnisdk.core.callback.inner

@Deprecated("This class is deprecated. Use AdStatusListener instead.", replaceWith = ReplaceWith("AdStatusListener"))
interface AdShowCallback {
    fun onShownSucceed(adId: String, adSource: String)
    fun onShowFailed(adId: String, responseCode: Pair<Int, String>)
    fun onLeaveActivity(adId: String, adSource: String)
    fun onClosed(adId: String, adSource: String)
    fun onClicked(adId: String, adSource: String)
    fun onHaveRewarded(adId: String, adSource: String, type: String)
}
