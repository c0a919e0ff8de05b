/*
 * Declares loading, showing and readiness checks for interstitial, rewarded and banner ads, with
 * separate load and show callbacks. Banners alone take an Activity and can be hidden.
 */
package com.velberia.shiyou.omnisdk.core.interfaces

import android.app.Activity
import android.content.Context
import android.view.ViewGroup

import com.velberia.shiyou.omnisdk.core.callback.inner.AdLoadCallback
import com.velberia.shiyou.omnisdk.core.callback.inner.AdShowCallback

/**
 * Kept only for existing callers; `IAds` replaces these per-format methods with one preload and
 * show pair. The readiness checks take untyped varargs, so each implementation decides what those
 * arguments mean.
 */
@Deprecated(message = "This class is deprecated. Use IAds instead.", ReplaceWith("IAds"))
interface IAd {
    /**
     * 加载插屏广告接口
     */
    fun loadInterstitial(context: Context, adId: String, callback: AdLoadCallback)

    /**
     * 展示插屏广告接口
     */
    fun showInterstitial(context: Context, adId: String, callback: AdShowCallback)

    /**
     * 插屏广告是否准备就绪接口
     */
    fun isInterstitialReady(vararg objects: Any?): Boolean

    /**
     * 加载激励广告接口
     */
    fun loadReward(context: Context, adId: String, callback: AdLoadCallback)

    /**
     * 展示激励广告接口
     */
    fun showReward(context: Context, adId: String, callback: AdShowCallback)

    /**
     * 激励广告是否准备就绪接口
     */
    fun isRewardReady(vararg objects: Any?): Boolean

    /**
     * 加载横幅广告
     */
    fun loadBanner(activity: Activity, adId: String, callback: AdLoadCallback)

    /**
     * 展示横幅广告
     */
    fun showBanner(activity: Activity, adId: String, gravity: Int, container: ViewGroup?, callback: AdShowCallback)

    /**
     * 横幅广告是否准备就绪
     */
    fun isBannerReady(vararg objects: Any?): Boolean

    /**
     * 隐藏横幅广告
     */
    fun hideBanner(activity: Activity, adId: String)
}
