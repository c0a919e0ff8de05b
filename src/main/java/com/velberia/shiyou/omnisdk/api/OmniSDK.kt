/*
 * Exposes the SDK's public IOmni entry point as one shared OmniSDK object whose methods mostly
 * hand each call to SdkProject.getInstance(). API-level entities and callbacks such as InitParams,
 * Product, RoleInfo, notifiers, ad and response callbacks go through convert overloads before the
 * project layer sees them. Strings, numbers, contexts and activities pass through unchanged.
 * Application and Activity callbacks forwarded here reach the project in the order they arrive,
 * and onApplicationCreate, onCreate and onDestroy also set up OmniBus and register or unregister
 * this object on it. A few calls are answered locally: the version and channel getters, the
 * browser and settings helpers, and the retired permission methods, which only show a toast or
 * log.
 */
package com.velberia.shiyou.omnisdk.api

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.KeyEvent
import android.view.ViewGroup
import androidx.work.Configuration
import com.velberia.shiyou.omnisdk.api.callback.AccountNotifier
import com.velberia.shiyou.omnisdk.api.callback.AdLoadCallback
import com.velberia.shiyou.omnisdk.api.callback.AdShowCallback
import com.velberia.shiyou.omnisdk.api.callback.EmulatorCallback
import com.velberia.shiyou.omnisdk.api.callback.ExitCallback
import com.velberia.shiyou.omnisdk.api.callback.InitNotifier
import com.velberia.shiyou.omnisdk.api.callback.PayNotifier
import com.velberia.shiyou.omnisdk.api.callback.Permission2Callback
import com.velberia.shiyou.omnisdk.api.callback.PermissionCallback
import com.velberia.shiyou.omnisdk.api.callback.ResponseCallback
import com.velberia.shiyou.omnisdk.api.callback.ResultCallback
import com.velberia.shiyou.omnisdk.api.entity.InitParams
import com.velberia.shiyou.omnisdk.api.entity.PayInfo
import com.velberia.shiyou.omnisdk.api.entity.Product
import com.velberia.shiyou.omnisdk.api.entity.RoleInfo
import com.velberia.shiyou.omnisdk.api.entity.ShareParam
import com.velberia.shiyou.omnisdk.api.interfaces.IOmni
import com.velberia.shiyou.omnisdk.basic.SharePreferenceUtils
import com.velberia.shiyou.omnisdk.basic.ToastUtils
import com.velberia.shiyou.omnisdk.basic.build.DEBUG_MODE
import com.velberia.shiyou.omnisdk.basic.build.SDK_VERSION
import com.velberia.shiyou.omnisdk.basic.startSafeActivity
import com.velberia.shiyou.omnisdk.core.bus.OmniBus
import com.velberia.shiyou.omnisdk.core.config.SDKInfo
import com.velberia.shiyou.omnisdk.core.getCpsOriginal
import com.velberia.shiyou.omnisdk.project.SdkProject

/**
 * The private constructor means the one instance created by SingletonHolder is the only OmniSDK,
 * and every caller reaches it through instance.
 */
open class OmniSDK private constructor() : IOmni {

    /**
     * Builds a new WorkManager Configuration on each call, with the minimum logging level set to
     * Log.INFO; nothing here caches it or installs it.
     */
    fun getWorkManagerConfiguration(): Configuration {
        // Logging here and in the other methods depends on the build-time DEBUG_MODE flag, so
        // builds with it off log nothing from these calls.
        if (DEBUG_MODE) {
            Log.i("OmniSDK=> $tag", "getWorkManagerConfiguration called...")
        }
        return Configuration.Builder()
            .setMinimumLoggingLevel(Log.INFO)
            .build()
    }

    companion object {
        /**
         * Appended to the "OmniSDK=> " prefix, so log tags read "OmniSDK=> OmniSDK# ".
         */
        const val tag = "OmniSDK# "

        @JvmStatic
        val instance: OmniSDK = SingletonHolder.holder
    }

    /**
     * Holds the sole instance; with the constructor private, this is the only place an OmniSDK is
     * created.
     */
    private object SingletonHolder {
        val holder = OmniSDK()
    }

    /**
     * InitParams is converted to the project-level form before the project initializes; no field
     * is inspected here.
     */
    override fun initialize(initParams: InitParams) {
        SdkProject.getInstance().initialize(convert(initParams))
    }

    override fun onApplicationAttachBaseContext(base: Context?) {
        SdkProject.getInstance().onApplicationAttachBaseContext(base)
    }

    /**
     * OmniBus.init() runs after the project has handled application creation. Android calls
     * Application.onCreate before any Activity.onCreate, so the bus is initialized before onCreate
     * below registers this object.
     */
    override fun onApplicationCreate(application: Application) {
        SdkProject.getInstance().onApplicationCreate(application)
        OmniBus.init()
    }

    override fun onApplicationLowMemory() {
        SdkProject.getInstance().onApplicationLowMemory()
    }

    override fun onApplicationTrimMemory() {
        SdkProject.getInstance().onApplicationTrimMemory()
    }

    override fun onApplicationTerminate() {
        SdkProject.getInstance().onApplicationTerminate()
    }


    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        // This object registers on the bus before the project sees the activity, and onDestroy
        // unregisters it before the project tears down. Because the registered object is the
        // shared singleton, every Activity that forwards onCreate registers the same object.
        OmniBus.register(this)
        SdkProject.getInstance().onCreate(activity, savedInstanceState)
    }

    /**
     * Only the converted notifier reaches the project; the caller's object is not passed on
     * directly.
     */
    override fun setInitNotifier(notifier: InitNotifier) {
        SdkProject.getInstance().setInitNotifier(convert(notifier))
    }


    override fun onStart(activity: Activity) {
        SdkProject.getInstance().onStart(activity)
    }

    override fun onRestart(activity: Activity) {
        SdkProject.getInstance().onRestart(activity)
    }

    override fun onResume(activity: Activity) {
        SdkProject.getInstance().onResume(activity)
    }

    override fun onPause(activity: Activity) {
        SdkProject.getInstance().onPause(activity)
    }

    override fun onStop(activity: Activity) {
        SdkProject.getInstance().onStop(activity)
    }

    override fun onDestroy(activity: Activity) {
        // Mirrors onCreate: the bus registration is removed first, then the project handles the
        // destroy.
        OmniBus.unregister(this)
        SdkProject.getInstance().onDestroy(activity)
    }

    override fun onNewIntent(activity: Activity, intent: Intent?) {
        SdkProject.getInstance().onNewIntent(activity, intent)
    }

    override fun onSaveInstanceState(activity: Activity, outState: Bundle) {
        SdkProject.getInstance().onSaveInstanceState(activity, outState)

    }

    override fun onRestoreInstanceState(activity: Activity, savedInstanceState: Bundle) {
        SdkProject.getInstance().onRestoreInstanceState(activity, savedInstanceState)
    }

    override fun onConfigurationChanged(activity: Activity, newConfig: android.content.res.Configuration) {
        SdkProject.getInstance().onConfigurationChanged(activity, newConfig)
    }

    override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        SdkProject.getInstance().onActivityResult(activity, requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(
        activity: Activity,
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        SdkProject.getInstance()
            .onRequestPermissionsResult(activity, requestCode, permissions, grantResults)
    }

    override fun onBackPressed(activity: Activity) {
        SdkProject.getInstance().onBackPressed(activity)
    }

    /**
     * Returns the project's answer unchanged; under Android's onKeyDown convention, true reports
     * that the key was handled.
     */
    override fun onKeyDown(activity: Activity, keyCode: Int, event: KeyEvent?): Boolean {
        return SdkProject.getInstance().onKeyDown(activity, keyCode, event)
    }

    /**
     * A null user-info string from the project is returned as is, so callers must handle null.
     */
    override fun getUserInfo(): String? {
        return SdkProject.getInstance().getUserInfo()
    }

    /**
     * Login, switch and bind forward the caller's parameter map as given, with no check of its
     * keys here.
     */
    override fun login(activity: Activity, loginParam: Map<String, String>) {
        SdkProject.getInstance().login(activity, loginParam)
    }

    override fun logout(activity: Activity) {
        if (DEBUG_MODE) {
            Log.i("OmniSDK=> $tag", "logout...")
        }
        SdkProject.getInstance().logout(activity)
    }

    override fun switchAccount(activity: Activity, switchParam: Map<String, String>) {
        SdkProject.getInstance().switchAccount(activity, switchParam)
    }

    override fun bindAccount(activity: Activity, bindParam: Map<String, String>) {
        SdkProject.getInstance().bindAccount(activity, bindParam)
    }

    override fun setAccountNotifier(notifier: AccountNotifier) {
        if (DEBUG_MODE) {
            Log.i("OmniSDK=> $tag", "setAccountNotifier(...) called")
        }
        SdkProject.getInstance().setAccountNotifier(convert(notifier))
    }

    /**
     * The three mode getters return the project's integer codes unchanged; their meaning is set in
     * the project layer.
     */
    override fun getAccountMode(context: Context): Int {
        return SdkProject.getInstance().getAccountMode(context)
    }

    override fun getSwitchAccountMode(context: Context): Int {
        return SdkProject.getInstance().getSwitchAccountMode(context)
    }

    override fun getBindAccountMode(context: Context): Int {
        return SdkProject.getInstance().getBindAccountMode(context)
    }

    /**
     * Returns nothing; the converted Product is all the project receives for the payment.
     */
    override fun pay(activity: Activity, product: Product) {
        SdkProject.getInstance().pay(activity, convert(product))
    }

    override fun setPayNotifier(notifier: PayNotifier) {
        SdkProject.getInstance().setPayNotifier(convert(notifier))
    }

    override fun restoreNotify(activity: Activity) {
        SdkProject.getInstance().restoreNotify(activity)
    }

    /**
     * The share parameters and the response callback are both converted, while platform is a free
     * string passed unchanged.
     */
    override fun share(
        activity: Activity,
        platform: String,
        param: ShareParam,
        callback: ResponseCallback
    ) {
        SdkProject.getInstance().share(
            activity,
            platform,
            convert(param),
            convert(callback)
        )
    }

    override fun isMethodSupported(methodName: String): Boolean {
        return SdkProject.getInstance().isMethodSupported(methodName)
    }

    /**
     * Forwards a named call with any arguments, converting only callback arguments. An empty
     * argument list is spread straight through. Otherwise each argument keeps its position:
     * invokeMethod("m", "a", cb, 3), with cb a ResponseCallback, reaches the project as ("m", "a",
     * convert(cb), 3).
     */
    override fun invokeMethod(methodName: String, vararg objects: Any?) {
        if (objects.isNullOrEmpty()) {
            SdkProject.getInstance().invokeMethod(methodName, *objects)
        } else {
            // Callbacks are wrapped into their project-level counterparts, other arguments pass through
            val paramList = arrayListOf<Any?>()
            for (obj in objects.iterator()) {
                // The branches are checked in order, so an object that is both a ResponseCallback
                // and a ResultCallback takes the first branch. Null arguments and arrays or lists
                // fall to else and are added as they are, so callbacks nested inside them are not
                // converted.
                when (obj) {
                    is ResponseCallback -> {
                        paramList.add(convert(obj))
                    }
                    is ResultCallback -> {
                        paramList.add(convert(obj))
                    }
                    else -> {
                        paramList.add(obj)
                    }
                }
            }
            // The rebuilt array has the same length and order as objects.
            SdkProject.getInstance().invokeMethod(methodName, *paramList.toTypedArray())
        }
    }

    /**
     * SDK_VERSION is a build constant, while the channel and app identifiers below are read from
     * SDKInfo at each call.
     */
    override fun getSDKVersion(): String {
        return SDK_VERSION
    }

    override fun getChannelId(): String {
        return SDKInfo.omniChannelId
    }

    override fun getChannelName(): String {
        return SDKInfo.omniChannelName
    }

    override fun getAppId(): String {
        return SDKInfo.omniAppId
    }

    /**
     * Reads the stored CPS value through the getCpsOriginal extension on SharePreferenceUtils; the
     * nullable result is returned as is.
     */
    override fun getCpsName(context: Context): String? {
        return SharePreferenceUtils.getCpsOriginal(context)
    }

    override fun checkIsEmulator(
        context: Context,
        callback: EmulatorCallback?,
        suspectNum: Int
    ): Boolean {
        // The callback may be null; convert takes the nullable callback as is, and suspectNum
        // is forwarded untouched.
        return SdkProject.getInstance()
            .checkIsEmulator(context, convert(callback), suspectNum)
    }

    /**
     * Only a Context is needed here, not an Activity; the callback is converted like the others.
     */
    override fun showScoreDialog(context: Context, callback: ResponseCallback) {
        SdkProject.getInstance().showScoreDialog(context, convert(callback))
    }

    /**
     * Builds an Intent with no action or component, carrying only the "hrefUrl" and "customParams"
     * extras, so the project picks the target. jsonParams travels as a raw string and is not
     * parsed here.
     */
    override fun openBrowserActivity(context: Context, url: String, jsonParams: String) {
        val intent = Intent().apply {
            putExtra("hrefUrl", url)
            putExtra("customParams", jsonParams)
        }
        SdkProject.getInstance().openBrowserActivity(context, intent)
    }

    override fun openUserCenter(context: Context) {
        SdkProject.getInstance().openUserCenter(context)
    }

    /**
     * Social info, friend info and invite follow one pattern: platform and JSON strings pass
     * through, and the ResultCallback is converted.
     */
    override fun getSocialInfo(activity: Activity, platform: String, callback: ResultCallback) {
        SdkProject.getInstance().getSocialInfo(activity, platform, convert(callback))
    }

    override fun getFriendInfo(activity: Activity, platform: String, callback: ResultCallback) {
        SdkProject.getInstance().getFriendInfo(activity, platform, convert(callback))
    }

    override fun invite(activity: Activity, platform: String, json: String, callback: ResultCallback) {
        SdkProject.getInstance().invite(activity, platform, json, convert(callback))
    }

    /**
     * gameCustom is forwarded untouched alongside the converted ExitCallback; what it changes in
     * the exit flow is decided in the project.
     */
    override fun onExit(activity: Activity, callback: ExitCallback, gameCustom: Boolean) {
        SdkProject.getInstance().onExit(activity, convert(callback), gameCustom)
    }

    /**
     * Retired call: it always shows a long toast naming getPermissionGrantedStatus as the
     * replacement and returns false. A caller still using it sees every permission as not granted,
     * whatever the real state is.
     */
    override fun hasPermission(context: Context, permission: String): Boolean {
        if (DEBUG_MODE) {
            Log.i("OmniSDK=> $tag", "hasPermission($permission) called")
        }
        ToastUtils.showLong(context, "hasPermission 本接口已废弃，请替换新接口 getPermissionGrantedStatus")
        return false
    }

    /**
     * Also retired: it shows a toast and returns false without checking the permission.
     */
    override fun checkCanRequestPermission(context: Context, permission: String): Boolean {
        ToastUtils.showLong(context, "checkCanRequestPermission 本接口已废弃")
        return false
    }

    /**
     * This vararg overload only shows a toast. No permission is requested, and requestCode,
     * requestRationale and permissionNames are ignored; the String overload below is the one that
     * reaches the project.
     */
    override fun requestPermissions(
        activity: Activity,
        requestCode: Int,
        requestRationale: String,
        vararg permissionNames: String
    ) {
        ToastUtils.showLong(activity, "requestPermissions 本接口已废弃，请替换新的requestPermissions")
    }

    /**
     * Does nothing beyond a debug log, so the PermissionCallback passed in is never called.
     * registerPermissionsCallback is the method that hands a callback to the project.
     */
    override fun registerRequestPermissions(
        requestCode: Int,
        permissions: Array<String?>,
        grantResults: IntArray,
        callback: PermissionCallback
    ) {
        if (DEBUG_MODE) {
            Log.d("OmniSDK=> $tag", "registerRequestPermissions  本接口已废弃，请直接移除.")
        }
    }

    /**
     * Returns the project's integer status for the one permission; the codes are defined in the
     * project layer.
     */
    override fun getPermissionGrantedStatus(activity: Activity, permission: String): Int {
        return SdkProject.getInstance().getPermissionGrantedStatus(activity, permission)
    }

    /**
     * The permission list arrives as one JSON string and is passed to the project without parsing.
     */
    override fun requestPermissions(activity: Activity, permissionJson: String) {
        SdkProject.getInstance().requestPermissions(activity, permissionJson)
    }

    override fun registerPermissionsCallback(callback: Permission2Callback) {
        SdkProject.getInstance().registerPermissionsCallback(convert(callback))
    }

    /**
     * Opens the system app-details settings page for the caller's own package, using a URI made of
     * "package:" followed by context.packageName. The launch goes through the startSafeActivity
     * extension, not startActivity.
     */
    override fun openApplicationDetailsSettings(context: Context) {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        intent.data = Uri.parse("package:" + context.packageName)
        context.startSafeActivity(intent)
    }

    /**
     * Ad calls map the public names onto the project's shorter ones, such as loadInterstitialAd to
     * loadInterstitial, and convert the load or show callback; adId is passed as given.
     */
    override fun loadInterstitialAd(context: Context, adId: String, callback: AdLoadCallback) {
        SdkProject.getInstance().loadInterstitial(context, adId, convert(callback))
    }

    override fun showInterstitialAd(context: Context, adId: String, callback: AdShowCallback) {
        SdkProject.getInstance().showInterstitial(context, adId, convert(callback))
    }

    /**
     * Readiness checks spread their loose arguments unchanged, without the callback conversion
     * that invokeMethod applies.
     */
    override fun isInterstitialAdReady(vararg objects: Any?): Boolean {
        return SdkProject.getInstance().isInterstitialReady(*objects)
    }

    override fun loadRewardAd(context: Context, adId: String, callback: AdLoadCallback) {
        SdkProject.getInstance().loadReward(context, adId, convert(callback))
    }

    override fun showRewardAd(context: Context, adId: String, callback: AdShowCallback) {
        SdkProject.getInstance().showReward(context, adId, convert(callback))
    }

    override fun isRewardAdReady(vararg objects: Any?): Boolean {
        return SdkProject.getInstance().isRewardReady(*objects)
    }

    override fun loadBannerAd(activity: Activity, adId: String, callback: AdLoadCallback) {
        SdkProject.getInstance().loadBanner(activity, adId, convert(callback))
    }

    /**
     * container may be null and gravity is forwarded as an Int; how the two decide where the
     * banner goes is left to the project.
     */
    override fun showBannerAd(
        activity: Activity,
        adId: String,
        gravity: Int,
        container: ViewGroup?,
        callback: AdShowCallback
    ) {
        SdkProject.getInstance()
            .showBanner(activity, adId, gravity, container, convert(callback))
    }

    /**
     * Hiding needs only the activity and adId; no callback is involved.
     */
    override fun hideBannerAd(activity: Activity, adId: String) {
        SdkProject.getInstance().hideBanner(activity, adId)
    }

    override fun isBannerAdReady(vararg objects: Any?): Boolean {
        return SdkProject.getInstance().isBannerReady(*objects)
    }

    /**
     * Each role and game-event report converts RoleInfo and forwards the other strings and numbers
     * as given, with no range or empty-value checks here.
     */
    override fun onCreateRole(roleInfo: RoleInfo) {
        SdkProject.getInstance().onCreateRole(convert(roleInfo))
    }

    override fun onEnterGame(roleInfo: RoleInfo) {
        SdkProject.getInstance().onEnterGame(convert(roleInfo))
    }

    override fun onRoleLevelUp(roleInfo: RoleInfo) {
        SdkProject.getInstance().onRoleLevelUp(convert(roleInfo))
    }

    /**
     * The three mission reports share one signature and pass doMissionTimes, roleCurrentPower and
     * customParams in the same order for begin, success and fail.
     */
    override fun onMissionBegin(
        roleInfo: RoleInfo,
        missionId: String,
        missionName: String,
        doMissionTimes: Int,
        roleCurrentPower: Int,
        customParams: String
    ) {
        SdkProject.getInstance().onMissionBegin(
            convert(roleInfo),
            missionId,
            missionName,
            doMissionTimes,
            roleCurrentPower,
            customParams
        )
    }

    override fun onMissionSuccess(
        roleInfo: RoleInfo,
        missionId: String,
        missionName: String,
        doMissionTimes: Int,
        roleCurrentPower: Int,
        customParams: String
    ) {
        SdkProject.getInstance().onMissionSuccess(
            convert(roleInfo),
            missionId,
            missionName,
            doMissionTimes,
            roleCurrentPower,
            customParams
        )
    }

    override fun onMissionFail(
        roleInfo: RoleInfo,
        missionId: String,
        missionName: String,
        doMissionTimes: Int,
        roleCurrentPower: Int,
        customParams: String
    ) {
        SdkProject.getInstance().onMissionFail(
            convert(roleInfo),
            missionId,
            missionName,
            doMissionTimes,
            roleCurrentPower,
            customParams
        )
    }

    /**
     * Purchase, reward and consume differ only in their trailing fields. Purchase ends with the
     * trade number; reward adds gain channel, channel type and trade number; consume adds item
     * name, count and type.
     */
    override fun onVirtualCurrencyPurchase(
        roleInfo: RoleInfo,
        amount: Int,
        virtualCurrencyType: String,
        virtualCurrencyTotal: Int,
        gameTradeNo: String
    ) {
        SdkProject.getInstance().onVirtualCurrencyPurchase(
            convert(roleInfo),
            amount,
            virtualCurrencyType,
            virtualCurrencyTotal,
            gameTradeNo
        )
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
        SdkProject.getInstance().onVirtualCurrencyReward(
            convert(roleInfo),
            amount,
            virtualCurrencyType,
            virtualCurrencyTotal,
            gainChannel,
            gainChannelType,
            gameTradeNo
        )
    }

    override fun onVirtualCurrencyConsume(
        roleInfo: RoleInfo,
        amount: Int,
        virtualCurrencyType: String,
        virtualCurrencyTotal: Int,
        itemName: String,
        itemNum: Int,
        itemType: String
    ) {
        SdkProject.getInstance().onVirtualCurrencyConsume(
            convert(roleInfo),
            amount,
            virtualCurrencyType,
            virtualCurrencyTotal,
            itemName,
            itemNum,
            itemType
        )
    }

    override fun onEvent(
        roleInfo: RoleInfo,
        eventId: String,
        eventDesc: String,
        eventVal: Int,
        eventBody: String
    ) {
        SdkProject.getInstance().onEvent(
            convert(roleInfo),
            eventId,
            eventDesc,
            eventVal,
            eventBody
        )
    }

    /**
     * PayInfo is converted, just as RoleInfo is, before a finished payment is reported.
     */
    override fun onPayFinish(payInfo: PayInfo) {
        SdkProject.getInstance().onPayFinish(convert(payInfo))
    }

    /**
     * The resource, config and announcement markers take no arguments and pass straight through.
     */
    override fun onGameLoadResource() {
        SdkProject.getInstance().onGameLoadResource()
    }

    override fun onGameLoadConfig() {
        SdkProject.getInstance().onGameLoadConfig()
    }

    override fun onOpenAnnouncement() {
        SdkProject.getInstance().onOpenAnnouncement()
    }

    override fun onCloseAnnouncement() {
        SdkProject.getInstance().onCloseAnnouncement()
    }

    override fun onNewUserMission(roleInfo: RoleInfo) {
        SdkProject.getInstance().onNewUserMission(convert(roleInfo))
    }

    override fun onPrivateFunCodeUse(
        roleInfo: RoleInfo,
        funCode: String,
        funCodeDesc: String,
        funCodeType: String,
        funCodeBatchId: String
    ) {
        SdkProject.getInstance().onPrivateFunCodeUse(
            convert(roleInfo),
            funCode,
            funCodeDesc,
            funCodeType,
            funCodeBatchId
        )
    }

    override fun onPublicFunCodeUse(
        roleInfo: RoleInfo,
        funCode: String,
        funCodeDesc: String,
        funCodeType: String,
        funCodeBatchId: String
    ) {
        SdkProject.getInstance().onPublicFunCodeUse(
            convert(roleInfo),
            funCode,
            funCodeDesc,
            funCodeType,
            funCodeBatchId
        )
    }

    /**
     * The key and value go straight to the project, which decides what a repeated key does.
     */
    override fun addCommonAttribute(key: String, value: String) {
        SdkProject.getInstance().addCommonAttribute(key, value)
    }

    /**
     * consumeNum is forwarded unchanged next to the converted role.
     */
    override fun dataConsumeEvent(roleInfo: RoleInfo, consumeNum: Int) {
        SdkProject.getInstance().dataConsumeEvent(convert(roleInfo), consumeNum)
    }
}
