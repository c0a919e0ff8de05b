/*
 * Provides screen helpers: a throttle against rapid repeated clicks and a check for an Activity
 * that is gone.
 */
package com.velberia.shiyou.omnisdk.basic

import android.app.Activity
import com.velberia.shiyou.omnisdk.basic.build.TIME_INTERVAL

/**
 * 屏幕工具类
 */
object UIUtils {

    private var lastClickTime: Long = 0
    fun isQuickDoubleClick(): Boolean{
        val currentTime = System.currentTimeMillis()
        val timeDifference: Long = currentTime - lastClickTime
        // A gap of 0 ms or above TIME_INTERVAL is a fresh click; only fresh clicks move
        // lastClickTime.
        if (timeDifference in 1..TIME_INTERVAL) {
            return true
        }
        lastClickTime = currentTime
        return false
    }

    fun isActivityFinishing(activity: Activity?): Boolean {
        return activity == null || (activity.isFinishing) || (activity.isDestroyed)
    }
}
