package com.velberia.shiyou.omnisdk.plugin.account.event

import com.velberia.shiyou.omnisdk.basic.LogUtils
import com.velberia.shiyou.omnisdk.core.manager.DataReportManager

internal object EventReport {

    private val TAG = "EventReport"

    /**
     * 登录事件上报
     */
    fun trackEvent(
        sdk_login_fail_step: String,
        api_call: String,
        properties: Map<String, String>? = null
    ) {
        LogUtils.d(TAG, "event-->$sdk_login_fail_step,$api_call")
        // Reporting must never break login: any Exception thrown by the monitor, or the linkage
        // error of an older reporting dependency without it, is logged and dropped, so the caller
        // always carries on.
        try {
            DataReportManager.InternalMonitor.trackChannelLoginEvent(
                sdk_login_fail_step,
                api_call,
                properties
            )
        } catch (e: Exception) {
            LogUtils.d(TAG, "当前版本不支持，依赖 数数_2.8.3.4，omniSDK_3.0.1[${e.message}]")
        } catch (e: LinkageError) {
            LogUtils.d(TAG, "当前版本不支持，依赖 数数_2.8.3.4，omniSDK_3.0.1[${e.message}]")
        }
    }
}
