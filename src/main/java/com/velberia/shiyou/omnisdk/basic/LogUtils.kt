package com.velberia.shiyou.omnisdk.basic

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
