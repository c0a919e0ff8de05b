/*
 * Supplies a base for plugins that only watch data: it meets the Plugin contract and both
 * monitoring interfaces with empty bodies, so a subclass overrides just the events it reports. The
 * feature entry points (pay, login, logout, share, friend and social queries, account binding,
 * switching, restoring and deleting, invites and payApi) are final and do nothing. Both capability
 * checks are final and answer false, so no subclass can take on those features. The monitoring
 * callbacks and the application and activity lifecycle hooks stay open and empty, and as written
 * here none of them keeps state or relies on call order.
 */
package com.velberia.shiyou.omnisdk.core.plugin

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.KeyEvent

import com.velberia.shiyou.omnisdk.core.callback.inner.ResponseCallback
import com.velberia.shiyou.omnisdk.core.callback.inner.ResultCallback
import com.velberia.shiyou.omnisdk.core.entity.Order
import com.velberia.shiyou.omnisdk.core.entity.Product
import com.velberia.shiyou.omnisdk.core.entity.RoleInfo
import com.velberia.shiyou.omnisdk.core.entity.ShareParam
import com.velberia.shiyou.omnisdk.core.entity.User
import com.velberia.shiyou.omnisdk.core.interfaces.IDataMonitor
import com.velberia.shiyou.omnisdk.core.interfaces.IInternalDataMonitor

import org.json.JSONException

@Suppress("unused")
abstract class DataPlugin : Plugin(), IDataMonitor, IInternalDataMonitor {
    /**
     * Final and false for any name passed, so a caller asking this plugin about a function always
     * gets a negative answer, and no subclass can change that.
     */
    final override fun isSupported(functionName: String): Boolean {
        return false
    }

    /**
     * Payment is sealed off: the body ignores the activity, product and order, and final keeps a
     * subclass from adding a payment flow.
     */
    final override fun pay(activity: Activity, product: Product, order: Order) { }

    /**
     * Login, like the other final account and social entry points below, returns without using its
     * arguments.
     */
    final override fun login(activity: Activity, loginParam: Map<String, String>) { }

    final override fun logout(activity: Activity) { }

    /**
     * The callback passed in is never called, here or in any subclass, because the method is
     * final; the same holds for the other final methods that take a callback.
     */
    final override fun share(activity: Activity, param: ShareParam, callback: ResponseCallback) { }

    final override fun getFriendInfo(activity: Activity, callback: ResultCallback) { }

    /**
     * Second capability check, also final and fixed to false for every method name.
     */
    final override fun isMethodSupported(methodName: String): Boolean {
        return false
    }

    final override fun bindAccount(activity: Activity, bindParam: Map<String, String>) { }

    final override fun switchAccount(activity: Activity, switchParam: Map<String, String>) { }

    final override fun restoreAccount(activity: Activity, isCustomUI: Boolean) { }

    final override fun deleteAccount(activity: Activity, isCustomUI: Boolean) { }

    final override fun getSocialInfo(activity: Activity, callback: ResultCallback) { }

    /**
     * The json string is not parsed and the callback is not called.
     */
    final override fun invite(activity: Activity, json: String, callback: ResultCallback) { }

    /**
     * Open hook for a generic game event; the default drops the role, id, description, integer
     * value and body, so a subclass overrides it to use them.
     */
    override fun onEvent(
        roleInfo: RoleInfo,
        eventId: String,
        eventDesc: String,
        eventVal: Int,
        eventBody: String
    ) { }

    /**
     * The virtual currency purchase, consume and reward hooks each receive an amount and a total
     * for the currency type; the defaults ignore both.
     */
    override fun onVirtualCurrencyPurchase(
        roleInfo: RoleInfo,
        amount: Int,
        virtualCurrencyType: String,
        virtualCurrencyTotal: Int,
        gameTradeNo: String
    ) { }

    override fun onVirtualCurrencyConsume(
        roleInfo: RoleInfo,
        amount: Int,
        virtualCurrencyType: String,
        virtualCurrencyTotal: Int,
        itemName: String,
        itemNum: Int,
        itemType: String
    ) { }

    override fun onVirtualCurrencyReward(
        roleInfo: RoleInfo,
        amount: Int,
        virtualCurrencyType: String,
        virtualCurrencyTotal: Int,
        gainChannel: String,
        gainChannelType: String,
        gameTradeNo: String
    ) { }

    /**
     * Mission begin, success and fail take identical parameters, so only the method called tells
     * them apart; each default is empty.
     */
    override fun onMissionBegin(
        roleInfo: RoleInfo,
        missionId: String,
        missionName: String,
        doMissionTimes: Int,
        roleCurrentPower: Int,
        customParams: String
    ) { }

    override fun onMissionSuccess(
        roleInfo: RoleInfo,
        missionId: String,
        missionName: String,
        doMissionTimes: Int,
        roleCurrentPower: Int,
        customParams: String
    ) { }

    override fun onMissionFail(
        roleInfo: RoleInfo,
        missionId: String,
        missionName: String,
        doMissionTimes: Int,
        roleCurrentPower: Int,
        customParams: String
    ) { }

    /**
     * Private and public fun code hooks also share one parameter list of a role and four strings.
     */
    override fun onPrivateFunCodeUse(
        roleInfo: RoleInfo,
        funCode: String,
        funCodeDesc: String,
        funCodeType: String,
        funCodeBatchId: String
    ) { }

    override fun onPublicFunCodeUse(
        roleInfo: RoleInfo,
        funCode: String,
        funCodeDesc: String,
        funCodeType: String,
        funCodeBatchId: String
    ) { }

    /**
     * Takes an Activity rather than a role, unlike the event hooks around it; the default does
     * nothing.
     */
    override fun onDelayReportActive(activity: Activity) { }

    override fun onNewUserMission(roleInfo: RoleInfo) { }

    override fun dataConsumeEvent(roleInfo: RoleInfo, consumeNum: Int) { }

    /**
     * Empty by default, so a key and value passed here are not kept anywhere by this class.
     */
    override fun addCommonAttribute(key: String, value: String) { }

    /**
     * The application and activity lifecycle hooks are open and empty, so a subclass overrides
     * only those it needs.
     */
    override fun onApplicationCreate(application: Application) { }

    override fun onApplicationAttachBaseContext(base: Context?) { }

    override fun onApplicationTerminate() { }

    override fun onApplicationLowMemory() { }

    override fun onApplicationTrimMemory() { }

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) { }

    override fun onRestoreInstanceState(activity: Activity, savedInstanceState: Bundle) { }

    override fun onAccountRegisterStart() { }

    override fun onAccountRegisterSuccess(accountId: String, type: String) { }

    /**
     * Failure results arrive as Pair values of an Int and a String; the login, logout, init and
     * pay failures take two such pairs, one as sdkResult and one as channelResult.
     */
    override fun onAccountRegisterFailed(result: Pair<Int, String>) { }

    override fun onAccountLoginStart() { }

    override fun onAccountLoginSuccess(user: User) { }

    override fun onAccountLoginFail(sdkResult: Pair<Int, String>, channelResult: Pair<Int, String>) { }

    override fun onAccountLoginCancel() { }

    override fun onAccountLogoutStart() { }

    override fun onAccountLogoutSuccess() { }

    override fun onAccountLogoutFail(sdkResult: Pair<Int, String>, channelResult: Pair<Int, String>) { }

    override fun onRealNameSuccess(accountId: String) { }

    override fun onRealNameFailed(result: Pair<Int, String>) { }

    override fun onOpenAnnouncement() { }

    override fun onCloseAnnouncement() { }

    override fun onGameLoadConfig() { }

    override fun onGameLoadResource() { }

    override fun onInitSuccess() { }

    override fun onInitFail(sdkResult: Pair<Int, String>, channelResult: Pair<Int, String>) { }

    override fun onInitStart() { }

    override fun onPayStart(product: Product) { }

    override fun onPaySuccess(product: Product, order: Order) { }

    /**
     * The order is nullable here alone among the pay hooks, so an override must handle a failure
     * that comes without an order.
     */
    override fun onPayFail(
        sdkResult: Pair<Int, String>,
        channelResult: Pair<Int, String>,
        product: Product,
        order: Order?
    ) { }

    override fun onPayCancel(product: Product, order: Order) { }

    override fun onPayCreateOrderSuccess(product: Product, order: Order) { }

    /**
     * trackChannelPayEvent and trackChannelLoginEvent are each overloaded: one form takes an Int
     * id and a name, the other takes error text; eventProperties may be null in both forms.
     */
    override fun trackChannelPayEvent(eventId: Int, eventName: String, eventProperties: Map<String, Any?>?) { }

    override fun trackChannelLoginEvent(eventId: Int, eventName: String, eventProperties: Map<String, Any?>?) { }

    override fun trackChannelPayEvent(
        error: String,
        errorReason: String,
        errorDomain: String,
        eventProperties: Map<String, Any?>?
    ) { }

    override fun trackChannelLoginEvent(sdkLoginFailStep: String, apiCall: String, eventProperties: Map<String, Any?>?) { }

    /**
     * Declares JSONException for Java callers even though the default body cannot throw; an
     * override may throw it.
     */
    @Throws(JSONException::class)
    override fun trackChannelCustomEvent(eventId: String, eventDesc: String, eventValue: Int, eventData: Map<String, Any?>) { }

    override fun onStart(activity: Activity) { }

    override fun onResume(activity: Activity) { }

    override fun onPause(activity: Activity) { }

    override fun onStop(activity: Activity) { }

    override fun onSaveInstanceState(activity: Activity, outState: Bundle) { }

    override fun onDestroy(activity: Activity) { }

    override fun onBackPressed(activity: Activity) { }

    override fun onRestart(activity: Activity) { }

    override fun onConfigurationChanged(activity: Activity, newConfig: Configuration) { }

    override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) { }

    /**
     * Returns false unless a subclass overrides it.
     */
    override fun onKeyDown(activity: Activity, keyCode: Int, event: KeyEvent?): Boolean { return false }

    override fun onNewIntent(activity: Activity, intent: Intent?) { }

    override fun onRequestPermissionsResult(activity: Activity, requestCode: Int, permissions: Array<out String>, grantResults: IntArray) { }

    /**
     * Final no-op, so the payment API is closed off just as pay is above.
     */
    final override fun payApi(context: Context) { }
}
