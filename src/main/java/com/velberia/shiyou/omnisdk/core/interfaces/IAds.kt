/*
 * Declares a generic ad contract in which the kind of ad is described by `SdkAdOptions` rather
 * than by separate methods.
 */
package com.velberia.shiyou.omnisdk.core.interfaces

import android.app.Activity

import com.velberia.shiyou.omnisdk.core.callback.inner.PreloadAdListener
import com.velberia.shiyou.omnisdk.core.callback.inner.ShowAdListener
import com.velberia.shiyou.omnisdk.core.entity.options.SdkAdOptions

/**
 * `getAdPlatform` may return null. Preload and show each report through their own listener type.
 */
interface IAds {
    /**
     * 获取广告平台
     *
     */
    fun getAdPlatform(): String?

    /**
     * 加载广告
     */
    fun preloadAd(activity: Activity, adOpts: SdkAdOptions, listener: PreloadAdListener)


    /**
     * 显示广告
     */
    fun showAd(activity: Activity, adOpts: SdkAdOptions, listener: ShowAdListener)

}
