/*
 * Helpers for the Sentry plugin that map the SDK's event levels onto Sentry levels and test
 * whether a throwable's stack trace passes through SDK code.
 */
package com.velberia.shiyou.omnisdk.plugin.sentry

import android.util.Log
import com.velberia.shiyou.omnisdk.basic.build.DEBUG_MODE
import com.velberia.shiyou.omnisdk.core.entity.EventLevel
import io.sentry.SentryLevel

val OMNI_SDK_KEYWORDS = listOf("omnisdk")

/**
 * A null receiver or any level without a branch falls through to DEBUG.
 */
fun EventLevel?.toSentryLevel(): SentryLevel {
    return when (this) {
        EventLevel.FATAL -> SentryLevel.FATAL
        EventLevel.ERROR -> SentryLevel.ERROR
        EventLevel.WARNING -> SentryLevel.WARNING
        EventLevel.INFO -> SentryLevel.INFO
        else -> SentryLevel.DEBUG
    }
}

/**
 * Each frame's text is searched case-insensitively for every keyword, so a frame such as
 * "com.velberia.shiyou.omnisdk.Foo.bar(Foo.kt:10)" returns true at once, while a null throwable or
 * no match returns false.
 */
fun eventIsRelatedWithOmniSdk(throwable: Throwable?): Boolean {
    throwable?.stackTrace?.let {
        for (stackTraceElement in it) {
            val temp = stackTraceElement.toString()
            if (DEBUG_MODE) {
                Log.d("OmniSDK=> StackTraceCheck", "[ $temp ]")
            }
            for (keyword in OMNI_SDK_KEYWORDS) {
                if (temp.contains(keyword, true)) {
                    return true
                }
            }
        }
    }
    return false
}
