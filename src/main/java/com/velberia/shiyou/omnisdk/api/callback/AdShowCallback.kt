/*
 * Receives the events of one shown ad, keyed by its id: display or failure, clicks, rewards and
 * close.
 */
package com.velberia.shiyou.omnisdk.api.callback

/** 广告展示回调 */
interface AdShowCallback {
    fun onShownSucceed(adId: String, adSource: String)

    fun onShowFailed(adId: String, responseCode: Pair<Int, String>)

    fun onClicked(adId: String, adSource: String)

    fun onClosed(adId: String, adSource: String)

    /** 激励广告发放奖励 */
    fun onHaveRewarded(adId: String, adSource: String, type: String)

    fun onLeaveActivity(adId: String, adSource: String)
}
