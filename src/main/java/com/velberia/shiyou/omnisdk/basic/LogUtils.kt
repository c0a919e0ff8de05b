package com.velberia.shiyou.omnisdk.basic

import android.util.Log
import com.velberia.shiyou.omnisdk.basic.build.DEBUG_MODE

/**
 * The lambda runs only in DEBUG_MODE, so the exception is never built otherwise.
 */
internal inline fun printDebugStackTrace(e: () -> Exception?) {
    if (DEBUG_MODE) {
        e.invoke()?.printStackTrace()
    }
}

internal inline fun printDebugStackTraceThrowable(e: () -> Throwable?) {
    if (DEBUG_MODE) {
        e.invoke()?.printStackTrace()
    }
}

internal inline fun printDebugStackTraceError(e: () -> Error?) {
    if (DEBUG_MODE) {
        e.invoke()?.printStackTrace()
    }
}

/**
 * Log output of the SDK; like the rest of the SDK it writes only in DEBUG_MODE, each tag prefixed
 * with "OmniSDK=> ".
 */
object LogUtils {
    fun d(tag: String, message: String?) {
        if (DEBUG_MODE) Log.d("OmniSDK=> $tag", message.toString())
    }

    fun i(tag: String, message: String?) {
        if (DEBUG_MODE) Log.i("OmniSDK=> $tag", message.toString())
    }

    fun w(tag: String, message: String?) {
        if (DEBUG_MODE) Log.w("OmniSDK=> $tag", message.toString())
    }

    fun e(tag: String, message: String?) {
        if (DEBUG_MODE) Log.e("OmniSDK=> $tag", message.toString())
    }
}
