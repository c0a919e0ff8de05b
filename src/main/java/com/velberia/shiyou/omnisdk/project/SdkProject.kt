/*
 * Routes each SDK call from the game to general plug-ins, DataReportManager, the channel or a
 * manager, and turns results posted on OmniBus into calls on the game's notifiers and callbacks.
 * Lifecycle and data calls fan out over lists rebuilt on every call, in the fixed order plug-ins,
 * data reporting, then the channel when one is set. Startup has two stages: attach-base-context
 * initialises InitManager and the early hooks, while the activity's onCreate goes through the
 * privacy step before init registers this object on the bus and starts the managers. Bus results
 * reach the subscriber methods only between init and onDestroy, and each is dropped when its
 * notifier has not been set.
 */
package com.velberia.shiyou.omnisdk.project

import android.app.Activity
import android.app.AlertDialog
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.ViewGroup
import com.google.gson.Gson
import com.velberia.shiyou.omnisdk.api.bus.annotation.OmniSubscribe
import com.velberia.shiyou.omnisdk.api.entity.PermissionRequestModel
import com.velberia.shiyou.omnisdk.basic.ReflectUtils
import com.velberia.shiyou.omnisdk.basic.build.DEBUG_MODE
import com.velberia.shiyou.omnisdk.core.bus.OmniBus
import com.velberia.shiyou.omnisdk.core.bus.entity.AccountResult
import com.velberia.shiyou.omnisdk.core.bus.entity.PayResult
import com.velberia.shiyou.omnisdk.core.bus.entity.getPermissionResultJson
import com.velberia.shiyou.omnisdk.core.bus.entity.postInitSuccess
import com.velberia.shiyou.omnisdk.core.callback.inner.AdLoadCallback
import com.velberia.shiyou.omnisdk.core.callback.inner.AdShowCallback
import com.velberia.shiyou.omnisdk.core.callback.inner.PreloadAdListener
import com.velberia.shiyou.omnisdk.core.callback.inner.ResponseCallback
import com.velberia.shiyou.omnisdk.core.callback.inner.ResultCallback
import com.velberia.shiyou.omnisdk.core.callback.inner.ShowAdListener
import com.velberia.shiyou.omnisdk.core.channel.ChannelManager
import com.velberia.shiyou.omnisdk.core.config.OmniResponseCode
import com.velberia.shiyou.omnisdk.core.config.SDKInfo
import com.velberia.shiyou.omnisdk.core.entity.InitParams
import com.velberia.shiyou.omnisdk.core.entity.PayInfo
import com.velberia.shiyou.omnisdk.core.entity.Product
import com.velberia.shiyou.omnisdk.core.entity.RoleInfo
import com.velberia.shiyou.omnisdk.core.entity.ShareParam
import com.velberia.shiyou.omnisdk.core.entity.options.SdkAdOptions
import com.velberia.shiyou.omnisdk.core.interfaces.IActivityLifeCycle
import com.velberia.shiyou.omnisdk.core.interfaces.IApplicationLifeCycle
import com.velberia.shiyou.omnisdk.core.interfaces.IDataMonitor
import com.velberia.shiyou.omnisdk.core.manager.DataReportManager
import com.velberia.shiyou.omnisdk.core.manager.InitManager
import com.velberia.shiyou.omnisdk.core.manager.PermissionManager
import com.velberia.shiyou.omnisdk.core.permission.PermissionHelper
import com.velberia.shiyou.omnisdk.core.permission.callback.RequestCallback
import com.velberia.shiyou.omnisdk.core.plugin.PluginManager
import com.velberia.shiyou.omnisdk.project.callback.AccountNotifier
import com.velberia.shiyou.omnisdk.project.callback.EmulatorCallback
import com.velberia.shiyou.omnisdk.project.callback.ExitCallback
import com.velberia.shiyou.omnisdk.project.callback.InitNotifier
import com.velberia.shiyou.omnisdk.project.callback.PayNotifier
import com.velberia.shiyou.omnisdk.project.callback.PermissionCallback
import com.velberia.shiyou.omnisdk.project.emulator.EmulatorCheck
import com.velberia.shiyou.omnisdk.project.interfaces.IAction
import com.velberia.shiyou.omnisdk.project.interfaces.Project
import com.velberia.shiyou.omnisdk.project.manager.AccountManager
import com.velberia.shiyou.omnisdk.project.manager.FunctionManager
import com.velberia.shiyou.omnisdk.project.manager.OrderPayManager
import com.velberia.shiyou.omnisdk.project.manager.ShareManager
import com.velberia.shiyou.omnisdk.project.utils.BrowserUtils
import kotlinx.coroutines.runBlocking

/**
 * Joins the SDK: OmniSDK hands every call here, and this class passes it on to the plug-ins, data
 * reporting, the channel and the managers, then hands their bus results to the game's notifiers.
 */
class SdkProject private constructor() : Project, IAction {

    /**
     * Java code gets the single object through the static getInstance() or the companion's
     * instance() getter; Kotlin code reads instance.
     */
    companion object {
        private const val TAG = "SdkProject# "

        @get:JvmName("instance")
        val instance: SdkProject = SingletonHolder.holder

        @JvmStatic
        fun getInstance(): SdkProject = instance
    }

    /**
     * The holder is initialised once under the JVM's class initialisation lock, so every path
     * above returns the same SdkProject.
     */
    private object SingletonHolder {
        val holder = SdkProject()
    }

    /**
     * Each listener slot holds one receiver: a later setter call replaces the earlier one, and
     * results arriving while a slot is null are dropped rather than queued.
     */
    private var initNotifier: InitNotifier? = null
    private var accountNotifier: AccountNotifier? = null
    private var payNotifier: PayNotifier? = null
    private var permissionCallback: PermissionCallback? = null

    /**
     * Plug-ins, data reporting, then the channel: the order the attach-base-context step uses.
     */
    private fun applicationLifeCycles(): List<IApplicationLifeCycle> =
        PluginManager.instance.generalPlugins + DataReportManager + listOfNotNull(ChannelManager.instance.channel)

    /**
     * Built fresh on each call, so a channel set after startup is included; DataReportManager
     * appears in both lists, so it serves as both an application and an activity receiver.
     */
    private fun activityLifeCycles(): List<IActivityLifeCycle> =
        PluginManager.instance.generalPlugins + DataReportManager + listOfNotNull(ChannelManager.instance.channel)

    /**
     * Game data events reach only the external monitor and the channel; unlike the lifecycle
     * lists, general plug-ins are not in this one.
     */
    private fun dataMonitors(): List<IDataMonitor> =
        listOf(DataReportManager.ExternalMonitor) + listOfNotNull(ChannelManager.instance.channel)

    ///////////////////////////////////////// init

    override fun setInitNotifier(notifier: InitNotifier) {
        initNotifier = notifier
    }

    override fun initialize(initParams: InitParams) {
        if (DEBUG_MODE) Log.i("OmniSDK=> $TAG", "initialize $initParams")
        // Stored in SDKInfo for the rest of the SDK to read; a second call overwrites the first.
        SDKInfo.initParams = initParams
    }

    /**
     * Runs once the privacy agreement is settled (and the server config loaded, when enabled):
     * starts the managers' bus handlers and the SDK functions, then the channel's own init, whose
     * result comes back as project_init_success or project_init_failure.
     */
    fun init(activity: Activity, savedInstanceState: Bundle?) {
        if (DEBUG_MODE) Log.i("OmniSDK=> $TAG", "init")
        // Registers before anything below runs, so an init result the channel posts during its own
        // onCreate already finds initSuccess or initFailure subscribed.
        OmniBus.register(this)
        // Started here and stopped in onDestroy, in the same order.
        AccountManager.instance.onCreate()
        OrderPayManager.instance.onCreate()
        FunctionManager.instance.apply {
            sdkBaseInfo(activity)
            loadFirst(activity)
            fetchDeviceId(activity)
            setDataConfig(activity)
            loadDataSwitch(activity)
            startWorker(activity)
            checkDelivered(activity)
        }
        // Plug-ins, then data reporting, then the channel: the same order as the lifecycle lists,
        // so every other receiver's onCreate comes before the channel starts its init.
        PluginManager.instance.generalPlugins.forEach { it.onCreate(activity, savedInstanceState) }
        DataReportManager.onCreate(activity, savedInstanceState)
        // After the data plug-ins' onCreate, which sets up their trackers.
        DataReportManager.InternalMonitor.onInitStart()
        // Without a channel nothing else would answer the init.
        ChannelManager.instance.channel?.onCreate(activity, savedInstanceState) ?: OmniBus.postInitSuccess()
    }

    /**
     * Reports the successful init before telling the game, so trackers record it even when no
     * notifier is set.
     */
    @OmniSubscribe(eventType = "project_init_success")
    fun initSuccess() {
        if (DEBUG_MODE) Log.i("OmniSDK=> $TAG", "initSuccess")
        DataReportManager.InternalMonitor.onInitSuccess()
        initNotifier?.onSuccess()
    }

    /**
     * The message feeds both the report and the notifier. Example: "network error" is reported
     * with OmniResponseCode.unspecified and the pair (unspecified code, "network error"), and the
     * notifier's onFailure gets "network error" as is.
     */
    @OmniSubscribe(eventType = "project_init_failure")
    fun initFailure(message: String) {
        if (DEBUG_MODE) Log.e("OmniSDK=> $TAG", "initFailure $message")
        DataReportManager.InternalMonitor.onInitFail(
            OmniResponseCode.unspecified,
            Pair(OmniResponseCode.unspecified.first, message)
        )
        initNotifier?.onFailure(message)
    }

    ///////////////////////////////////////// application life cycle

    override fun onApplicationAttachBaseContext(base: Context?) {
        // runBlocking holds the calling thread until every hook below has run, so attach returns
        // only afterwards; anything thrown by InitManager comes out here.
        runBlocking { initOnAttachBaseContext(base) }
    }

    private suspend fun initOnAttachBaseContext(base: Context?) {

        if (DEBUG_MODE) {
            Log.i("OmniSDK=> SdkProject# ", "init -2")
        }

        // This sits outside the try, so a null base or an init failure reaches the caller and skips
        // every hook below.
        InitManager.instance.init(base!!)

        if (DEBUG_MODE) {
            Log.i("OmniSDK=> SdkProject# ", "init -1")
        }

        if (DEBUG_MODE) {
            Log.i("OmniSDK=> SdkProject# ", "init 0")
        }

        // Runs plugins, then data reporting, then the channel. One failure skips the hooks after it
        // and is swallowed. The stack trace prints only in debug mode.
        try {
            PluginManager.instance.generalPlugins.forEach {
                it.onApplicationAttachBaseContext(base)
            }

            DataReportManager.onApplicationAttachBaseContext(base)

            ChannelManager.instance.channel?.onApplicationAttachBaseContext(base)
        } catch (e: Exception) {
            if (DEBUG_MODE) {
                e.printStackTrace()
            }
        }

        if (DEBUG_MODE) {
            Log.i("OmniSDK=> SdkProject# ", "init 1")
        }

    }

    /**
     * Every receiver's onApplicationCreate runs before the library load, in the plug-ins, data,
     * channel order.
     */
    override fun onApplicationCreate(application: Application) {
        applicationLifeCycles().forEach { it.onApplicationCreate(application) }
        // The device-id library is loaded in the main process only.
        if (canInit(application)) FunctionManager.instance.loadLibrary(application)
    }

    /**
     * These three fan-outs have no try, so an exception from one receiver skips the receivers
     * after it and reaches the caller.
     */
    override fun onApplicationLowMemory() {
        applicationLifeCycles().forEach { it.onApplicationLowMemory() }
    }

    override fun onApplicationTrimMemory() {
        applicationLifeCycles().forEach { it.onApplicationTrimMemory() }
    }

    override fun onApplicationTerminate() {
        applicationLifeCycles().forEach { it.onApplicationTerminate() }
    }

    ///////////////////////////////////////// activity life cycle

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        // Unlike the other activity callbacks this does not fan out: the privacy step gets a
        // LoadConfigThenInit holding this project and the saved state, and the receivers' onCreate
        // calls are made in init.
        showPrivacyAgreement(activity, LoadConfigThenInit(activity, this, savedInstanceState))
    }

    override fun onStart(activity: Activity) {
        activityLifeCycles().forEach { it.onStart(activity) }
    }

    override fun onRestart(activity: Activity) {
        activityLifeCycles().forEach { it.onRestart(activity) }
    }

    override fun onResume(activity: Activity) {
        activityLifeCycles().forEach { it.onResume(activity) }
    }

    override fun onPause(activity: Activity) {
        activityLifeCycles().forEach { it.onPause(activity) }
    }

    override fun onStop(activity: Activity) {
        activityLifeCycles().forEach { it.onStop(activity) }
    }

    /**
     * Receivers see onDestroy first, then the managers stop, then this object leaves the bus;
     * after that, init, account, pay and permission events no longer reach it until init registers
     * again.
     */
    override fun onDestroy(activity: Activity) {
        activityLifeCycles().forEach { it.onDestroy(activity) }
        AccountManager.instance.onDestroy()
        OrderPayManager.instance.onDestroy()
        OmniBus.unregister(this)
    }

    override fun onNewIntent(activity: Activity, intent: Intent?) {
        activityLifeCycles().forEach { it.onNewIntent(activity, intent) }
    }

    override fun onSaveInstanceState(activity: Activity, outState: Bundle) {
        activityLifeCycles().forEach { it.onSaveInstanceState(activity, outState) }
    }

    override fun onRestoreInstanceState(activity: Activity, savedInstanceState: Bundle) {
        activityLifeCycles().forEach { it.onRestoreInstanceState(activity, savedInstanceState) }
    }

    override fun onConfigurationChanged(activity: Activity, newConfig: Configuration) {
        activityLifeCycles().forEach { it.onConfigurationChanged(activity, newConfig) }
    }

    /**
     * Each receiver gets every result; nothing here filters by requestCode, so a receiver has to
     * skip codes it did not start.
     */
    override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        activityLifeCycles().forEach { it.onActivityResult(activity, requestCode, resultCode, data) }
    }

    override fun onRequestPermissionsResult(
        activity: Activity,
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // Same rule as activity results: every receiver sees every permission answer.
        activityLifeCycles().forEach { it.onRequestPermissionsResult(activity, requestCode, permissions, grantResults) }
    }

    override fun onBackPressed(activity: Activity) {
        activityLifeCycles().forEach { it.onBackPressed(activity) }
    }

    /**
     * Every receiver sees the key; it counts as consumed when any of them consumed it.
     */
    override fun onKeyDown(activity: Activity, keyCode: Int, event: KeyEvent?): Boolean {
        // Mapping first is what makes every receiver run; calling any with the handler would stop
        // at the first true. Example: plug-in false, data false, channel true returns true.
        return activityLifeCycles().map { it.onKeyDown(activity, keyCode, event) }.any { it }
    }

    ///////////////////////////////////////// account

    override fun setAccountNotifier(notifier: AccountNotifier) {
        accountNotifier = notifier
    }

    override fun login(activity: Activity, loginParam: Map<String, String>) {
        AccountManager.instance.login(activity, loginParam)
    }

    override fun getUserInfo(): String? = AccountManager.instance.getUserInfo()

    override fun logout(activity: Activity) {
        AccountManager.instance.logout(activity)
    }

    override fun switchAccount(activity: Activity, switchParam: Map<String, String>) {
        AccountManager.instance.switchAccount(activity, switchParam)
    }

    override fun bindAccount(activity: Activity, bindParam: Map<String, String>) {
        AccountManager.instance.bindAccount(activity, bindParam)
    }

    override fun deleteAccount(activity: Activity, isCustomUI: Boolean) {
        AccountManager.instance.deleteAccount(activity, isCustomUI)
    }

    override fun restoreAccount(activity: Activity, isCustomUI: Boolean) {
        AccountManager.instance.restoreAccount(activity, isCustomUI)
    }

    override fun getAccountMode(context: Context): Int = AccountManager.instance.getAccountMode(context)

    override fun getSwitchAccountMode(context: Context): Int = AccountManager.instance.getSwitchAccountMode(context)

    override fun getBindAccountMode(context: Context): Int = AccountManager.instance.getBindAccountMode(context)

    @OmniSubscribe(eventType = "api_account_success")
    fun onAccountSuccess(type: AccountResult.Type) {
        // The when covers all six result types; with no notifier set the success is dropped.
        accountNotifier?.apply {
            when (type) {
                AccountResult.Type.LOGIN -> onLoginSuccess()
                AccountResult.Type.LOGOUT -> onLogoutSuccess()
                AccountResult.Type.BIND -> onBindSuccess()
                AccountResult.Type.SWITCH -> onSwitchSuccess()
                AccountResult.Type.DELETE -> onDeleteSuccess()
                AccountResult.Type.RESTORE -> onRestoreSuccess()
            }
        }
    }

    @OmniSubscribe(eventType = "api_account_failure")
    fun onAccountFailure(type: AccountResult.Type, sdkResult: Pair<Int, String>, channelResult: Pair<Int, String>) {
        // Both code-and-message pairs go to the game unchanged.
        accountNotifier?.onFailure(type, sdkResult, channelResult)
    }

    @OmniSubscribe(eventType = "api_kicked_out_success")
    fun onKickedOutSuccess(forceLogout: Boolean) {
        accountNotifier?.onKickedOut(forceLogout)
    }

    ///////////////////////////////////////// pay

    override fun setPayNotifier(notifier: PayNotifier) {
        payNotifier = notifier
    }

    override fun pay(activity: Activity, product: Product) {
        OrderPayManager.instance.pay(activity, product)
    }

    override fun restoreNotify(activity: Activity) {
        OrderPayManager.instance.restoreNotify(activity)
    }

    /**
     * The product of the order in payment, for data reporting; null when the result is for another
     * trade, e.g. one refused before its order was created.
     */
    private fun productInPayProcess(payResult: PayResult?): Product? =
        OrderPayManager.instance.productInPayProcess?.takeIf { it.gameTradeNo == payResult?.order?.gameTradeNo }

    @OmniSubscribe(eventType = "api_pay_success")
    fun onPaySuccess(payResult: PayResult) {
        // Reports only when the result carries an order and that order is the one in payment.
        // Example: with trade number A1 in payment, a result for A1 reports the product and order,
        // while a result for B2 reports nothing. The notifier is told either way, possibly with a
        // null order.
        payResult.order?.let { order ->
            productInPayProcess(payResult)?.let { DataReportManager.InternalMonitor.onPaySuccess(it, order) }
        }
        payNotifier?.onSuccess(payResult.sdkCodeMsg, payResult.order)
    }

    @OmniSubscribe(eventType = "api_pay_failure")
    fun onPayFailure(payResult: PayResult) {
        // The report uses unspecified when the channel gave no code, but the notifier below still
        // receives the channel pair as it came, null included.
        productInPayProcess(payResult)?.let {
            DataReportManager.InternalMonitor.onPayFail(
                payResult.sdkCodeMsg,
                payResult.channelCodeMsg ?: OmniResponseCode.unspecified,
                it,
                payResult.order
            )
        }
        payNotifier?.onFailure(payResult.sdkCodeMsg, payResult.channelCodeMsg, payResult.order)
    }

    @OmniSubscribe(eventType = "api_pay_cancel")
    fun onPayCancel(gameTradeNo: String) {
        // The cancel report uses the order and product the manager holds as in payment, when both
        // are set; the notifier's onCancel carries no trade details.
        OrderPayManager.instance.orderInPayProcess?.let { order ->
            OrderPayManager.instance.productInPayProcess?.let { DataReportManager.InternalMonitor.onPayCancel(it, order) }
        }
        payNotifier?.onCancel()
    }

    ///////////////////////////////////////// action

    override fun isMethodSupported(methodName: String): Boolean = methodOwner(methodName) != null

    /**
     * isMethodSupported uses the same methodOwner lookup, so true there means this call finds a
     * target. With no owner nothing is invoked and the caller gets no error; otherwise
     * ReflectUtils calls the method by name with the arguments spread.
     */
    override fun invokeMethod(methodName: String, vararg objects: Any?) {
        methodOwner(methodName)?.let { ReflectUtils.reflect(it).method(methodName, *objects) }
    }

    /** The channel, else the first plug-in, that supports the method (the account plug-in's openAccountCenter). */
    private fun methodOwner(methodName: String): Any? =
        ChannelManager.instance.channel?.takeIf { it.isMethodSupported(methodName) }
            ?: PluginManager.instance.generalPlugins.firstOrNull { it.isMethodSupported(methodName) }

    override fun openUserCenter(context: Context) {
        // With no channel nothing opens.
        ChannelManager.instance.channel?.openUserCenter(context)
    }

    /**
     * True, with the signs handed to the callback, when at least suspectNum signs of an emulator
     * are found.
     */
    override fun checkIsEmulator(context: Context, callback: EmulatorCallback, suspectNum: Int): Boolean {
        val checkResult = EmulatorCheck.check(context)
        if (DEBUG_MODE) Log.d("OmniSDK=> $TAG", "checkIsEmulator ${checkResult.result}: ${checkResult.value}")
        // Example: with suspectNum 3, two signs return false and the callback is not called; three
        // signs call it with the joined list and return true. A suspectNum of 0 or less is met
        // even when no sign is found.
        if (checkResult.result < suspectNum) return false
        callback.onEmulator(checkResult.value)
        return true
    }

    /**
     * The channel's exit flow answers first; without a channel the project's own exit runs.
     */
    override fun onExit(activity: Activity, callback: ExitCallback, gameCustom: Boolean) {
        // The game's callback is wrapped with this project, gameCustom and the activity; with no
        // channel the wrapper is answered at once with false.
        val exitCallback = ChannelExitCallback(callback, this, gameCustom, activity)
        ChannelManager.instance.channel?.onExit(activity, exitCallback) ?: exitCallback.onExit(false)
    }

    /**
     * A game with its own exit UI is told to show it; otherwise the SDK asks, and the game is told
     * to close on confirmation.
     */
    fun showExitDialog(gameCustom: Boolean, activity: Activity, callback: ExitCallback) {
        // true tells the game to show its own exit UI; the SDK shows nothing.
        if (gameCustom) {
            callback.onExit(true)
            return
        }
        // OK answers the game with false; Cancel only closes the dialog, and the game's callback
        // is not called.
        AlertDialog.Builder(activity)
            .setMessage(R.string.omni_exit_dialog_message)
            .setPositiveButton(android.R.string.ok) { _, _ -> callback.onExit(false) }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    override fun openBrowserActivity(context: Context, intent: Intent) {
        BrowserUtils.startBrowser(context, intent)
    }

    override fun requestPermissions(activity: Activity, permissionJson: String) {
        // Gson reads the JSON into PermissionRequestModel through the TypeToken subclass; a string
        // that isn't valid JSON makes fromJson throw before any request starts.
        val requestModel: PermissionRequestModel =
            Gson().fromJson(permissionJson, PermissionRequestModelTypeToken().type)
        PermissionManager.requestPermissions(activity, requestModel, object : RequestCallback {
            override fun onResult(allGranted: Boolean, grantedList: List<String>, deniedList: List<String>) {
                // The result is turned back into JSON and sent through onPermissionResult, the
                // same path as the api_permission_result bus event, so the registered callback
                // sees both kinds of result the same way.
                onPermissionResult(getPermissionResultJson(allGranted, grantedList, deniedList))
            }
        })
    }

    /**
     * The game gets the ordinal of the status enum, so reordering its constants changes the
     * numbers the game sees.
     */
    override fun getPermissionGrantedStatus(activity: Activity, permission: String): Int =
        PermissionHelper.getPermissionGrantedStatus(activity, permission).ordinal

    override fun registerPermissionsCallback(callback: PermissionCallback) {
        permissionCallback = callback
    }

    @OmniSubscribe(eventType = "api_permission_result")
    fun onPermissionResult(permissionJson: String) {
        // Only the last registered callback is told; with none, the JSON is dropped.
        permissionCallback?.onResult(permissionJson)
    }

    override fun showScoreDialog(context: Context, callback: ResponseCallback) {
        // With no channel the callback is never called.
        ChannelManager.instance.channel?.showScoreDialog(context, callback)
    }

    override fun share(activity: Activity, platform: String, param: ShareParam, callback: ResponseCallback) {
        // Sharing goes through ShareManager, not the channel.
        ShareManager.instance.launchShareEntryUi(activity, platform, param, callback)
    }

    /**
     * Social calls go to the plug-in named by the platform.
     */
    override fun getSocialInfo(activity: Activity, platformName: String, callback: ResultCallback) {
        // An unknown platform answers the callback at once with methodNoSupport rather than
        // leaving it silent; invite and friend info follow the same rule.
        PluginManager.instance.getPlugin(platformName)?.getSocialInfo(activity, callback)
            ?: callback.onFailure(OmniResponseCode.methodNoSupport)
    }

    override fun invite(activity: Activity, platformName: String, json: String, callback: ResultCallback) {
        PluginManager.instance.getPlugin(platformName)?.invite(activity, json, callback)
            ?: callback.onFailure(OmniResponseCode.methodNoSupport)
    }

    override fun getFriendInfo(activity: Activity, platformName: String, callback: ResultCallback) {
        PluginManager.instance.getPlugin(platformName)?.getFriendInfo(activity, callback)
            ?: callback.onFailure(OmniResponseCode.methodNoSupport)
    }

    ///////////////////////////////////////// ads

    override fun loadInterstitial(context: Context, adId: String, callback: AdLoadCallback) {
        // Ad calls need a channel: without one, load and show do nothing and their callbacks are
        // never called.
        ChannelManager.instance.channel?.loadInterstitial(context, adId, callback)
    }

    override fun showInterstitial(context: Context, adId: String, callback: AdShowCallback) {
        ChannelManager.instance.channel?.showInterstitial(context, adId, callback)
    }

    /**
     * The ready checks answer false when there is no channel.
     */
    override fun isInterstitialReady(vararg objects: Any?): Boolean =
        ChannelManager.instance.channel?.isInterstitialReady(*objects) ?: false

    override fun loadReward(context: Context, adId: String, callback: AdLoadCallback) {
        ChannelManager.instance.channel?.loadReward(context, adId, callback)
    }

    override fun showReward(context: Context, adId: String, callback: AdShowCallback) {
        ChannelManager.instance.channel?.showReward(context, adId, callback)
    }

    override fun isRewardReady(vararg objects: Any?): Boolean =
        ChannelManager.instance.channel?.isRewardReady(*objects) ?: false

    override fun loadBanner(activity: Activity, adId: String, callback: AdLoadCallback) {
        ChannelManager.instance.channel?.loadBanner(activity, adId, callback)
    }

    override fun showBanner(activity: Activity, adId: String, gravity: Int, container: ViewGroup?, callback: AdShowCallback) {
        ChannelManager.instance.channel?.showBanner(activity, adId, gravity, container, callback)
    }

    override fun isBannerReady(vararg objects: Any?): Boolean =
        ChannelManager.instance.channel?.isBannerReady(*objects) ?: false

    override fun hideBanner(activity: Activity, adId: String) {
        ChannelManager.instance.channel?.hideBanner(activity, adId)
    }

    override fun preloadAd(activity: Activity, adOpts: SdkAdOptions, listener: PreloadAdListener) {
        // Only the first ads plug-in is used; with none, the listener is never called. showAd
        // below follows the same rule.
        PluginManager.instance.getAdsPlugin()?.firstOrNull()?.preloadAd(activity, adOpts, listener)
    }

    override fun showAd(activity: Activity, adOpts: SdkAdOptions, listener: ShowAdListener) {
        PluginManager.instance.getAdsPlugin()?.firstOrNull()?.showAd(activity, adOpts, listener)
    }

    ///////////////////////////////////////// data

    override fun onGameLoadResource() {
        // Each data event goes to the external monitor first, then the channel, over a list
        // rebuilt per call; an exception from the monitor skips the channel.
        dataMonitors().forEach { it.onGameLoadResource() }
    }

    override fun onGameLoadConfig() {
        dataMonitors().forEach { it.onGameLoadConfig() }
    }

    override fun onCreateRole(roleInfo: RoleInfo) {
        dataMonitors().forEach { it.onCreateRole(roleInfo) }
    }

    override fun onEnterGame(roleInfo: RoleInfo) {
        dataMonitors().forEach { it.onEnterGame(roleInfo) }
    }

    override fun onRoleLevelUp(roleInfo: RoleInfo) {
        dataMonitors().forEach { it.onRoleLevelUp(roleInfo) }
    }

    override fun onMissionBegin(roleInfo: RoleInfo, missionId: String, missionName: String, doMissionTimes: Int, roleCurrentPower: Int, customParams: String) {
        dataMonitors().forEach { it.onMissionBegin(roleInfo, missionId, missionName, doMissionTimes, roleCurrentPower, customParams) }
    }

    override fun onMissionFail(roleInfo: RoleInfo, missionId: String, missionName: String, doMissionTimes: Int, roleCurrentPower: Int, customParams: String) {
        dataMonitors().forEach { it.onMissionFail(roleInfo, missionId, missionName, doMissionTimes, roleCurrentPower, customParams) }
    }

    override fun onMissionSuccess(roleInfo: RoleInfo, missionId: String, missionName: String, doMissionTimes: Int, roleCurrentPower: Int, customParams: String) {
        dataMonitors().forEach { it.onMissionSuccess(roleInfo, missionId, missionName, doMissionTimes, roleCurrentPower, customParams) }
    }

    override fun onNewUserMission(roleInfo: RoleInfo) {
        dataMonitors().forEach { it.onNewUserMission(roleInfo) }
    }

    override fun onPublicFunCodeUse(roleInfo: RoleInfo, funCode: String, funCodeDesc: String, funCodeType: String, funCodeBatchId: String) {
        dataMonitors().forEach { it.onPublicFunCodeUse(roleInfo, funCode, funCodeDesc, funCodeType, funCodeBatchId) }
    }

    override fun onPrivateFunCodeUse(roleInfo: RoleInfo, funCode: String, funCodeDesc: String, funCodeType: String, funCodeBatchId: String) {
        dataMonitors().forEach { it.onPrivateFunCodeUse(roleInfo, funCode, funCodeDesc, funCodeType, funCodeBatchId) }
    }

    override fun onCloseAnnouncement() {
        dataMonitors().forEach { it.onCloseAnnouncement() }
    }

    override fun onOpenAnnouncement() {
        dataMonitors().forEach { it.onOpenAnnouncement() }
    }

    override fun onPayFinish(payInfo: PayInfo) {
        dataMonitors().forEach { it.onPayFinish(payInfo) }
    }

    override fun onVirtualCurrencyConsume(roleInfo: RoleInfo, amount: Int, virtualCurrencyType: String, virtualCurrencyTotal: Int, itemName: String, itemNum: Int, itemType: String) {
        dataMonitors().forEach { it.onVirtualCurrencyConsume(roleInfo, amount, virtualCurrencyType, virtualCurrencyTotal, itemName, itemNum, itemType) }
    }

    override fun onVirtualCurrencyReward(roleInfo: RoleInfo, amount: Int, virtualCurrencyType: String, virtualCurrencyTotal: Int, gainChannel: String, gainChannelType: String, gameTradeNo: String) {
        dataMonitors().forEach { it.onVirtualCurrencyReward(roleInfo, amount, virtualCurrencyType, virtualCurrencyTotal, gainChannel, gainChannelType, gameTradeNo) }
    }

    override fun onVirtualCurrencyPurchase(roleInfo: RoleInfo, amount: Int, virtualCurrencyType: String, virtualCurrencyTotal: Int, gameTradeNo: String) {
        dataMonitors().forEach { it.onVirtualCurrencyPurchase(roleInfo, amount, virtualCurrencyType, virtualCurrencyTotal, gameTradeNo) }
    }

    override fun dataConsumeEvent(roleInfo: RoleInfo, consumeNum: Int) {
        dataMonitors().forEach { it.dataConsumeEvent(roleInfo, consumeNum) }
    }

    override fun onEvent(roleInfo: RoleInfo, eventId: String, eventDesc: String, eventVal: Int, eventBody: String) {
        dataMonitors().forEach { it.onEvent(roleInfo, eventId, eventDesc, eventVal, eventBody) }
    }

    override fun addCommonAttribute(key: String, value: String) {
        // The attribute reaches both the external monitor and the channel.
        dataMonitors().forEach { it.addCommonAttribute(key, value) }
    }
}
