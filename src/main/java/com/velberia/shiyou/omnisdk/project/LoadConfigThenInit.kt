/*
 * Wraps project.init so that it runs after an optional server config load, and can be passed
 * wherever a plain () -> Unit is expected. ConfigManager.enableServerParameters is checked again
 * on every invoke. When it is on, SDK info loads first and server URLs second in one coroutine,
 * and a failure in either skips only the rest of the loading.
 */
package com.velberia.shiyou.omnisdk.project

import android.app.Activity
import android.os.Bundle
import android.util.Log

import com.velberia.shiyou.omnisdk.basic.build.DEBUG_MODE
import com.velberia.shiyou.omnisdk.core.manager.ConfigManager
import com.velberia.shiyou.omnisdk.core.manager.UrlManager

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * Used as a function. When server parameters are enabled, project.init waits until the server
 * config load has been attempted.
 */
class LoadConfigThenInit(
    private val activity: Activity,
    private val project: SdkProject,
    private val savedInstanceState: Bundle?,
) : () -> Unit {
    override fun invoke() {
        if (DEBUG_MODE) {
            Log.d("OmniSDK=> SdkProject# ", "onCreate showPrivacyAgreement")
        }

        // 仅在开启服务器参数开关后才请求服务器参数
        if (ConfigManager.enableServerParameters(activity)) {
            // MainScope dispatches on the main thread, so project.init runs there after loading.
            MainScope().launch {
                var throwable: Throwable? = null
                // Catches Throwable so that any load failure still falls through to project.init.
                try {
                    ConfigManager.initSDKInfo(activity)
                    // Runs only after initSDKInfo returns, so a failure there skips URL init as
                    // well.
                    UrlManager.instance.initServerUrls()
                } catch (e: Throwable) {
                    throwable = e
                }
                // 加载失败只记录，仍继续初始化
                if (throwable != null) {
                    if (DEBUG_MODE) {
                        Log.d("OmniSDK=> SdkProject# ", "failed to load config, reason: ${throwable.message}")
                    }
                    if (DEBUG_MODE) {
                        throwable.printStackTrace()
                    }
                }
                // Reached on both success and failure, so each invoke calls init once.
                project.init(activity, savedInstanceState)
            }
        } else {
            // Without server parameters, init runs synchronously inside invoke.
            project.init(activity, savedInstanceState)
        }
    }
}
