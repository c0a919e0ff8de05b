/*
 * Mirrors the Activity callbacks one for one, each taking the Activity as its first argument so a
 * single implementation can serve every screen it is forwarded from.
 */
package com.velberia.shiyou.omnisdk.core.interfaces

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.KeyEvent

/**
 * Activity callbacks that the SDK forwards to the channel and the plug-ins.
 */
interface IActivityLifeCycle {
    fun onCreate(activity: Activity, savedInstanceState: Bundle?)

    fun onStart(activity: Activity)

    fun onRestart(activity: Activity)

    fun onResume(activity: Activity)

    fun onNewIntent(activity: Activity, intent: Intent?)

    /**
     * Here savedInstanceState is non-null, while onCreate's may be null.
     */
    fun onRestoreInstanceState(activity: Activity, savedInstanceState: Bundle)

    fun onSaveInstanceState(activity: Activity, outState: Bundle)

    fun onPause(activity: Activity)

    fun onBackPressed(activity: Activity)

    /**
     * Returns a Boolean like Activity.onKeyDown, so the forwarder gets an answer back.
     */
    fun onKeyDown(activity: Activity, keyCode: Int, event: KeyEvent?): Boolean

    fun onStop(activity: Activity)

    fun onDestroy(activity: Activity)

    /**
     * data may be null here, as the result intent can be absent.
     */
    fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?)

    fun onConfigurationChanged(activity: Activity, newConfig: Configuration)

    fun onRequestPermissionsResult(activity: Activity, requestCode: Int, permissions: Array<out String>, grantResults: IntArray)
}
