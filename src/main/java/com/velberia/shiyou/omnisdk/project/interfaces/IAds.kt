package com.velberia.shiyou.omnisdk.project.interfaces

import android.app.Activity
import com.velberia.shiyou.omnisdk.core.callback.inner.PreloadAdListener
import com.velberia.shiyou.omnisdk.core.callback.inner.ShowAdListener
import com.velberia.shiyou.omnisdk.core.entity.options.SdkAdOptions

/**
 * @desc : 广告
 */
interface IAds {
    // 显示广告
    fun showAd(activity: Activity, adOpts: SdkAdOptions, listener: ShowAdListener)
    // 启动预加载广告
    fun preloadAd(activity: Activity, adOpts: SdkAdOptions, listener: PreloadAdListener)
}
