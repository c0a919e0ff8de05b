/*
 * Supplies a base IChannel implementation in which almost every hook does nothing, so a concrete
 * channel overrides only what it supports. A few defaults do act. onCreate posts init success and
 * logout posts a logout success on OmniBus. onExit answers its callback at once, and the
 * capability queries report nothing supported, no ads ready and no permissions. Subclasses that
 * replace onCreate or logout without calling super take over posting those results themselves.
 */
package com.velberia.shiyou.omnisdk.core.channel

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.KeyEvent
import android.view.ViewGroup

import com.velberia.shiyou.omnisdk.core.bus.OmniBus
import com.velberia.shiyou.omnisdk.core.bus.entity.AccountResult
import com.velberia.shiyou.omnisdk.core.bus.entity.postAccountChannelSuccess
import com.velberia.shiyou.omnisdk.core.bus.entity.postInitSuccess
import com.velberia.shiyou.omnisdk.core.callback.inner.AdLoadCallback
import com.velberia.shiyou.omnisdk.core.callback.inner.AdShowCallback
import com.velberia.shiyou.omnisdk.core.callback.inner.ExitCallback
import com.velberia.shiyou.omnisdk.core.callback.inner.ResponseCallback
import com.velberia.shiyou.omnisdk.core.entity.Order
import com.velberia.shiyou.omnisdk.core.entity.PayInfo
import com.velberia.shiyou.omnisdk.core.entity.Product
import com.velberia.shiyou.omnisdk.core.entity.RoleInfo
import com.velberia.shiyou.omnisdk.core.entity.ShareParam

/**
 * ChannelManager creates subclasses by class name through reflection and stores them as Channel,
 * so this type is the common base every loaded channel shares.
 */
abstract class Channel : IChannel {

    /**
     * Reports every method name as unsupported; a channel must override this to advertise any
     * capability.
     */
    override fun isMethodSupported(methodName: String): Boolean {
        return false
    }

    /**
     * An empty string means the channel adds no extra data to a payment.
     */
    override fun getChannelPayExtInfo(product: Product): String {
        return ""
    }

    override fun onApplicationAttachBaseContext(base: Context?) {

    }

    override fun onApplicationCreate(application: Application) {

    }

    override fun onApplicationTrimMemory() {

    }

    override fun onApplicationLowMemory() {

    }

    override fun onApplicationTerminate() {

    }

    /**
     * A subclass that overrides this without calling super must post its own init result, since
     * nothing else here does.
     */
    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        // Default: report initialization as successful right away
        OmniBus.postInitSuccess()
    }

    override fun onStart(activity: Activity) {}

    override fun onRestart(activity: Activity) {}

    override fun onResume(activity: Activity) {}

    override fun onNewIntent(activity: Activity, intent: Intent?) {

    }

    override fun onRestoreInstanceState(activity: Activity, savedInstanceState: Bundle) {

    }

    override fun onSaveInstanceState(activity: Activity, outState: Bundle) {

    }

    override fun onPause(activity: Activity) {}

    /**
     * Responds synchronously with false and shows no channel exit UI.
     */
    override fun onExit(activity: Activity, callback: ExitCallback) {
        callback.onExit(false)
    }

    override fun onBackPressed(activity: Activity) {}

    /**
     * Returning false reports the key event as not handled by the channel.
     */
    override fun onKeyDown(activity: Activity, keyCode: Int, event: KeyEvent?): Boolean {
        return false
    }

    override fun onStop(activity: Activity) {}

    override fun onDestroy(activity: Activity) {}

    override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {

    }

    override fun onConfigurationChanged(activity: Activity, newConfig: Configuration) {

    }

    /**
     * Unlike logout, the default login posts no account result, so a channel without its own login
     * never reports one.
     */
    override fun login(activity: Activity, loginParam: Map<String, String>) {}

    /**
     * Reports logout as succeeded immediately, with no channel-side sign-out.
     */
    override fun logout(activity: Activity) {
        OmniBus.postAccountChannelSuccess(AccountResult.Type.LOGOUT)
    }

    override fun switchAccount(activity: Activity, switchParam: Map<String, String>) {

    }

    override fun deleteAccount(activity: Activity, isCustomUI: Boolean) {

    }

    override fun restoreAccount(activity: Activity, isCustomUI: Boolean) {

    }

    override fun bindAccount(activity: Activity, bindParam: Map<String, String>) {

    }

    /**
     * No payment result is produced or posted by default.
     */
    override fun pay(activity: Activity, product: Product, order: Order) {
    }

    /**
     * The callback is never invoked here.
     */
    override fun share(activity: Activity, param: ShareParam, callback: ResponseCallback) {

    }

    override fun showScoreDialog(context: Context, callback: ResponseCallback) {

    }

    /**
     * The vararg arguments are ignored; banners are never reported ready.
     */
    override fun isBannerReady(vararg objects: Any?): Boolean = false
    /**
     * Load and show methods for every ad type leave their callbacks uninvoked.
     */
    override fun loadBanner(activity: Activity, adId: String, callback: AdLoadCallback) {

    }

    override fun showBanner(activity: Activity, adId: String, gravity: Int, container: ViewGroup?, callback: AdShowCallback) {

    }
    override fun hideBanner(activity: Activity, adId: String) {

    }
    /**
     * Always false regardless of arguments.
     */
    override fun isInterstitialReady(vararg objects: Any?): Boolean = false
    override fun loadInterstitial(context: Context, adId: String, callback: AdLoadCallback) {

    }

    override fun showInterstitial(context: Context, adId: String, callback: AdShowCallback) {

    }
    /**
     * Always false regardless of arguments.
     */
    override fun isRewardReady(vararg objects: Any?): Boolean = false
    override fun loadReward(context: Context, adId: String, callback: AdLoadCallback) {

    }

    override fun showReward(context: Context, adId: String, callback: AdShowCallback) {

    }

    override fun onCloseAnnouncement() {

    }

    override fun onOpenAnnouncement() {

    }

    override fun onGameLoadConfig() {

    }

    override fun onGameLoadResource() {

    }

    override fun onPayFinish(payInfo: PayInfo) {

    }

    override fun payApi(context: Context) {

    }

    override fun openUserCenter(context: Context) {

    }

    /**
     * Attributes passed here are discarded unless a channel overrides this.
     */
    override fun addCommonAttribute(key: String, value: String) {

    }

    /**
     * Role and mission reporting hooks from here on record nothing by default.
     */
    override fun onCreateRole(roleInfo: RoleInfo) {

    }

    override fun onEnterGame(roleInfo: RoleInfo) {

    }

    override fun onNewUserMission(roleInfo: RoleInfo) {

    }

    override fun onMissionSuccess(
        roleInfo: RoleInfo,
        missionId: String,
        missionName: String,
        doMissionTimes: Int,
        roleCurrentPower: Int,
        customParams: String
    ) {

    }

    override fun onMissionFail(
        roleInfo: RoleInfo,
        missionId: String,
        missionName: String,
        doMissionTimes: Int,
        roleCurrentPower: Int,
        customParams: String
    ) {

    }

    override fun onMissionBegin(
        roleInfo: RoleInfo,
        missionId: String,
        missionName: String,
        doMissionTimes: Int,
        roleCurrentPower: Int,
        customParams: String
    ) {

    }

    override fun onRoleLevelUp(roleInfo: RoleInfo) {

    }

    override fun dataConsumeEvent(roleInfo: RoleInfo, consumeNum: Int) {

    }

    /**
     * Currency, event and code-use reports below are dropped unless overridden.
     */
    override fun onVirtualCurrencyConsume(
        roleInfo: RoleInfo,
        amount: Int,
        virtualCurrencyType: String,
        virtualCurrencyTotal: Int,
        itemName: String,
        itemNum: Int,
        itemType: String
    ) {

    }

    override fun onVirtualCurrencyReward(
        roleInfo: RoleInfo,
        amount: Int,
        virtualCurrencyType: String,
        virtualCurrencyTotal: Int,
        gainChannel: String,
        gainChannelType: String,
        gameTradeNo: String
    ) {

    }

    override fun onVirtualCurrencyPurchase(
        roleInfo: RoleInfo,
        amount: Int,
        virtualCurrencyType: String,
        virtualCurrencyTotal: Int,
        gameTradeNo: String
    ) {

    }

    override fun onEvent(
        roleInfo: RoleInfo,
        eventId: String,
        eventDesc: String,
        eventVal: Int,
        eventBody: String
    ) {

    }

    override fun onPublicFunCodeUse(
        roleInfo: RoleInfo,
        funCode: String,
        funCodeDesc: String,
        funCodeType: String,
        funCodeBatchId: String
    ) {

    }

    override fun onPrivateFunCodeUse(
        roleInfo: RoleInfo,
        funCode: String,
        funCodeDesc: String,
        funCodeType: String,
        funCodeBatchId: String
    ) {

    }

    /**
     * An empty array means the channel requests no runtime permissions.
     */
    override fun permissions(): Array<String> {
        return arrayOf()
    }

    /**
     * No-op; permission results reach a channel only if it overrides this.
     */
    override fun onRequestPermissionsResult(activity: Activity, requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {

    }
}
