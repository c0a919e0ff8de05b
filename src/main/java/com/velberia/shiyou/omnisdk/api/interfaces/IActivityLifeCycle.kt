/*
 * Hooks the SDK's activity-level work onto the game's main activity. The game calls each method
 * from its own override of the same name and passes the activity, so SDK code can react to
 * creation, visibility, results and input. No method has a default body, so every callback must be
 * forwarded.
 */
package com.velberia.shiyou.omnisdk.api.interfaces

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.KeyEvent

/**
 * 游戏主 Activity 的生命周期，需由游戏逐一转发
 */
interface IActivityLifeCycle {
    fun onCreate(activity: Activity, savedInstanceState: Bundle?)

    fun onStart(activity: Activity)

    fun onRestart(activity: Activity)

    fun onResume(activity: Activity)

    fun onPause(activity: Activity)

    fun onStop(activity: Activity)

    fun onDestroy(activity: Activity)

    fun onNewIntent(activity: Activity, intent: Intent?)

    fun onSaveInstanceState(activity: Activity, outState: Bundle)

    fun onRestoreInstanceState(activity: Activity, savedInstanceState: Bundle)

    fun onConfigurationChanged(activity: Activity, newConfig: Configuration)

    /**
     * Forwarded with the request code unchanged, so the SDK can pick out its own requests.
     */
    fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?)

    fun onRequestPermissionsResult(activity: Activity, requestCode: Int, permissions: Array<String>, grantResults: IntArray)

    fun onBackPressed(activity: Activity)

    /** 返回 true 表示按键已被 SDK 消费 */
    fun onKeyDown(activity: Activity, keyCode: Int, event: KeyEvent?): Boolean
}
