/*
 * Forwards crash-reporting calls to the Bugly CrashReport and BuglyLog classes, looked up by name
 * through ReflectUtils. Every wrapper except putSDKInfo is gated by isBugly. When the flag is off,
 * or the class lookup throws, the helper returns null and the safe call skips the work. Failures
 * of the forwarded call itself are swallowed by runCatching and printed only in DEBUG_MODE, so
 * callers never see an exception.
 */
package com.velberia.shiyou.omnisdk.basic

import android.app.Application
import android.content.Context
import android.webkit.WebView
import com.velberia.shiyou.omnisdk.basic.build.DEBUG_MODE
import com.velberia.shiyou.omnisdk.basic.exception.DataEventException

internal object BuglyUtils {
    /**
     * Starts false, so until it is set to true the gated wrappers do nothing.
     */
    var isBugly = false

    fun initCrashReport(application: Application) {
        runCatching {
            invokeBugly()?.method("initCrashReport", application)
        }.onFailure {
            if (DEBUG_MODE) it.printStackTrace()
        }
    }

    fun addDataEvent(logString: String) {
        runCatching {
            // The text is wrapped in a DataEventException so it is reported as a caught exception.
            invokeBugly()?.method("postCatchedException", DataEventException(logString))
        }.onFailure {
            if (DEBUG_MODE) it.printStackTrace()
        }
    }

    fun setJavascriptMonitor(webView: WebView, autoInject: Boolean) {
        runCatching {
            invokeBugly()?.method("setJavascriptMonitor", webView, autoInject)
        }.onFailure {
            if (DEBUG_MODE) it.printStackTrace()
        }
    }

    fun setUserId(id: String) {
        runCatching {
            invokeBugly()?.method("setUserId", id)
        }.onFailure {
            if (DEBUG_MODE) it.printStackTrace()
        }
    }
    fun setUserSceneTag(context: Context, tag: Int){
        runCatching {
            invokeBugly()?.method("setUserSceneTag", context, tag)
        }.onFailure {
            if (DEBUG_MODE) it.printStackTrace()
        }
    }
    fun putSDKInfo(context: Context, key: String, value: String){
        runCatching {
            // ignore = true forwards the data even while isBugly is false.
            invokeBugly(true)?.method("putUserData", context, key, value)
        }.onFailure {
            if (DEBUG_MODE) it.printStackTrace()
        }
    }

    fun logD(tag: String, log: String) {
        runCatching {
            invokeBuglyLog()?.method("d", tag, log)
        }.onFailure {
            if (DEBUG_MODE) it.printStackTrace()
        }
    }

    fun logE(tag: String, log: String) {

        runCatching {
            invokeBuglyLog()?.method("e", tag, log)
        }.onFailure {
            if (DEBUG_MODE) it.printStackTrace()
        }
    }

    internal fun testJavaCrash() {
        runCatching {
            invokeBugly()?.method("testJavaCrash")
        }.onFailure {
            if (DEBUG_MODE) it.printStackTrace()
        }
    }

    /**
     * A fresh reflective handle is built on each call. A lookup that throws returns null instead
     * of propagating.
     */
    private fun invokeBugly(ignore: Boolean = false): ReflectUtils? = if (isBugly || ignore) {
        try {
            ReflectUtils.reflect("com.tencent.bugly.crashreport.CrashReport").newInstance()
        } catch (e: Exception) {
            null
        }
    } else null

    private fun invokeBuglyLog(): ReflectUtils? = if (isBugly) {
        try {
            ReflectUtils.reflect("com.tencent.bugly.crashreport.BuglyLog").newInstance()
        } catch (e: Exception) {
            null
        }
    } else null
}
