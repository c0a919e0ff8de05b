/*
 * Gives plugins an open, mostly empty implementation of the Plugin contract, so a subclass
 * overrides only the features and lifecycle hooks it uses. Unlike DataPlugin, none of the entry
 * points here are final. Logout is the only one with a default action: it posts a logout result
 * through OmniBus. isMethodSupported answers false until a subclass overrides it.
 */
package com.velberia.shiyou.omnisdk.core.plugin

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.KeyEvent

import com.velberia.shiyou.omnisdk.core.bus.OmniBus
import com.velberia.shiyou.omnisdk.core.bus.entity.postAccountChannelSuccess
import com.velberia.shiyou.omnisdk.core.bus.entity.AccountResult
import com.velberia.shiyou.omnisdk.core.callback.inner.ResponseCallback
import com.velberia.shiyou.omnisdk.core.callback.inner.ResultCallback
import com.velberia.shiyou.omnisdk.core.entity.Order
import com.velberia.shiyou.omnisdk.core.entity.Product
import com.velberia.shiyou.omnisdk.core.entity.ShareParam

/**
 * 一般插件入口
 * 1. 该插件可以作为Application级别的调用
 * 2. 该插件可以作为Activity级别的调用
 */
abstract class GeneralPlugin : Plugin() {

    /**
     * Empty by default; a subclass puts the channel's payment flow here.
     */
    override fun pay(activity: Activity, product: Product, order: Order) { }

    override fun login(activity: Activity, loginParam: Map<String, String>) { }

    /**
     * Posts a channel success of type LOGOUT on OmniBus without any channel call. A subclass that
     * overrides logout and skips super must post that result itself if the bus is to carry it.
     */
    override fun logout(activity: Activity) {
        OmniBus.postAccountChannelSuccess(AccountResult.Type.LOGOUT)
    }

    override fun share(activity: Activity, param: ShareParam, callback: ResponseCallback) { }

    override fun getFriendInfo(activity: Activity, callback: ResultCallback) { }

    /**
     * Returns false for every name until a subclass overrides it to report what it supports.
     */
    override fun isMethodSupported(methodName: String): Boolean {
        return false
    }

    override fun bindAccount(activity: Activity, bindParam: Map<String, String>) { }

    override fun switchAccount(activity: Activity, switchParam: Map<String, String>) { }

    override fun restoreAccount(activity: Activity, isCustomUI: Boolean) { }

    override fun deleteAccount(activity: Activity, isCustomUI: Boolean) { }

    override fun getSocialInfo(activity: Activity, callback: ResultCallback) { }

    override fun invite(activity: Activity, json: String, callback: ResultCallback) { }

    /**
     * Application onCreate
     */
    override fun onApplicationCreate(application: Application) { }

    /**
     * Application attachBaseContext
     */
    override fun onApplicationAttachBaseContext(base: Context?) { }

    /**
     * Application onTerminate
     */
    override fun onApplicationTerminate() { }

    /**
     * Application onLowMemory
     */
    override fun onApplicationLowMemory() { }

    /**
     * Application onTrimMemory
     */
    override fun onApplicationTrimMemory() { }

    /**
     * The activity lifecycle hooks are empty, so an override of any of them loses nothing by not
     * calling super.
     */
    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) { }

    override fun onStart(activity: Activity) { }

    override fun onResume(activity: Activity) { }

    override fun onPause(activity: Activity) { }

    override fun onStop(activity: Activity) { }

    override fun onDestroy(activity: Activity) { }

    override fun onSaveInstanceState(activity: Activity, outState: Bundle) { }

    override fun onRestoreInstanceState(activity: Activity, savedInstanceState: Bundle) { }

    override fun onBackPressed(activity: Activity) { }

    override fun onRestart(activity: Activity) { }

    override fun onConfigurationChanged(activity: Activity, newConfig: Configuration) { }

    override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) { }

    /**
     * Returns false by default.
     */
    override fun onKeyDown(activity: Activity, keyCode: Int, event: KeyEvent?): Boolean {
        return false
    }

    override fun onNewIntent(activity: Activity, intent: Intent?) { }

    override fun onRequestPermissionsResult(activity: Activity, requestCode: Int, permissions: Array<out String>, grantResults: IntArray) { }

    /**
     * Open no-op here, unlike the final payApi in DataPlugin, so a subclass may supply it.
     */
    override fun payApi(context: Context) { }

}
