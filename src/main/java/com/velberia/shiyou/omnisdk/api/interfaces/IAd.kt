/*
 * Ad operations a channel implements for interstitial, rewarded and banner ads. Each format is
 * loaded first, which reports through AdLoadCallback, and then shown, which reports through
 * AdShowCallback. The ready checks take untyped arguments whose meaning is left to the
 * implementation. Banners also take a gravity and an optional container view, and can be hidden
 * again by id.
 */
package com.velberia.shiyou.omnisdk.api.interfaces

import android.app.Activity
import android.content.Context
import android.view.ViewGroup
import com.velberia.shiyou.omnisdk.api.callback.AdLoadCallback
import com.velberia.shiyou.omnisdk.api.callback.AdShowCallback

/**
 * 广告：插屏、激励、横幅
 */
interface IAd {
    fun loadInterstitialAd(context: Context, adId: String, callback: AdLoadCallback)

    fun showInterstitialAd(context: Context, adId: String, callback: AdShowCallback)

    fun isInterstitialAdReady(vararg objects: Any?): Boolean

    fun loadRewardAd(context: Context, adId: String, callback: AdLoadCallback)

    fun showRewardAd(context: Context, adId: String, callback: AdShowCallback)

    fun isRewardAdReady(vararg objects: Any?): Boolean

    fun loadBannerAd(activity: Activity, adId: String, callback: AdLoadCallback)

    fun showBannerAd(activity: Activity, adId: String, gravity: Int, container: ViewGroup?, callback: AdShowCallback)

    fun hideBannerAd(activity: Activity, adId: String)

    fun isBannerAdReady(vararg objects: Any?): Boolean
}
