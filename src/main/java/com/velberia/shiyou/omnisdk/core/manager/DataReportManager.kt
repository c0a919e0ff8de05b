/*
 * Fans out Android lifecycle callbacks and data events to the data plugins held by PluginManager.
 * Every call reads PluginManager.instance.dataPlugins afresh, so nothing is registered here:
 * plugins added later receive later calls, and a null list makes the call a no-op. The outer
 * object forwards Application and Activity hooks. ExternalMonitor forwards IDataMonitor events and
 * InternalMonitor forwards IInternalDataMonitor init, account and pay events, each logging first
 * when DEBUG_MODE is set. trackChannelCustomEventWithDataPlugins and filterPlugins instead pick
 * plugins by name from getAllPlugin, and a non-empty include set takes priority over an exclude
 * set.
 */
package com.velberia.shiyou.omnisdk.core.manager

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import com.velberia.shiyou.omnisdk.basic.build.DEBUG_MODE
import com.velberia.shiyou.omnisdk.core.config.DataPluginName
import com.velberia.shiyou.omnisdk.core.entity.Order
import com.velberia.shiyou.omnisdk.core.entity.PayInfo
import com.velberia.shiyou.omnisdk.core.entity.Product
import com.velberia.shiyou.omnisdk.core.entity.RoleInfo
import com.velberia.shiyou.omnisdk.core.entity.User
import com.velberia.shiyou.omnisdk.core.interfaces.IDataMonitor
import com.velberia.shiyou.omnisdk.core.interfaces.IInternalDataMonitor
import com.velberia.shiyou.omnisdk.core.plugin.DataPlugin
import com.velberia.shiyou.omnisdk.core.plugin.IPlugin
import com.velberia.shiyou.omnisdk.core.plugin.Plugin
import com.velberia.shiyou.omnisdk.core.plugin.PluginManager
import org.json.JSONException

/**
 *
 * # 数据上报管理类
 *
 * 初始化后，外部可以直接调用
 *
 */
object DataReportManager: IPlugin {

    /**
     * 数据插件列表
     */
    private val dataPluginList: List<IPlugin>?
        get() = PluginManager.instance.dataPlugins

    /**
     * Unlike the other hooks, this one is not forwarded: it always returns false, so the key event
     * is reported as not consumed and plugins never see it.
     */
    override fun onKeyDown(activity: Activity, keyCode: Int, event: KeyEvent?): Boolean {
        return false
    }

    /**
     * The base context may be null and is handed to each plugin unchanged; if PluginManager has no
     * data plugin list yet, nothing is forwarded and the call is not replayed later.
     */
    override fun onApplicationAttachBaseContext(base: Context?) {
        // Plugins are called in list order on the caller's thread; an exception thrown by one
        // plugin escapes forEach and the plugins after it are skipped.
        dataPluginList?.forEach {
            it.onApplicationAttachBaseContext(base)
        }
    }

    /**
     * Each plugin receives the same Application instance, one after another.
     */
    override fun onApplicationCreate(application: Application) {
        dataPluginList?.forEach {
            it.onApplicationCreate(application)
        }
    }

    override fun onApplicationLowMemory() {
        dataPluginList?.forEach {
            it.onApplicationLowMemory()
        }
    }

    /**
     * No trim level reaches this hook, so plugins get only the bare notification.
     */
    override fun onApplicationTrimMemory() {
        dataPluginList?.forEach {
            it.onApplicationTrimMemory()
        }
    }

    override fun onApplicationTerminate() {
        dataPluginList?.forEach {
            it.onApplicationTerminate()
        }
    }

    /**
     * savedInstanceState is null on a fresh start and is passed through unchanged, so each plugin
     * must handle the null case itself.
     */
    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        dataPluginList?.forEach {
            it.onCreate(activity, savedInstanceState)
        }
    }

    override fun onStart(activity: Activity) {
        dataPluginList?.forEach {
            it.onStart(activity)
        }
    }

    override fun onRestart(activity: Activity) {
        dataPluginList?.forEach {
            it.onRestart(activity)
        }
    }

    override fun onResume(activity: Activity) {
        dataPluginList?.forEach {
            it.onResume(activity)
        }
    }

    override fun onPause(activity: Activity) {
        dataPluginList?.forEach {
            it.onPause(activity)
        }
    }

    override fun onStop(activity: Activity) {
        dataPluginList?.forEach {
            it.onStop(activity)
        }
    }

    override fun onDestroy(activity: Activity) {
        dataPluginList?.forEach {
            it.onDestroy(activity)
        }
    }

    /**
     * The intent is nullable in this interface and is forwarded as it is.
     */
    override fun onNewIntent(activity: Activity, intent: Intent?) {
        dataPluginList?.forEach {
            it.onNewIntent(activity, intent)
        }
    }

    /**
     * All plugins write into the same outState Bundle in list order, so when two plugins use the
     * same key the later one overwrites the earlier value.
     */
    override fun onSaveInstanceState(activity: Activity, outState: Bundle) {
        dataPluginList?.forEach {
            it.onSaveInstanceState(activity, outState)
        }
    }

    /**
     * Each plugin reads from the same savedInstanceState, which holds whatever keys all the
     * plugins wrote in onSaveInstanceState.
     */
    override fun onRestoreInstanceState(activity: Activity, savedInstanceState: Bundle) {
        dataPluginList?.forEach {
            it.onRestoreInstanceState(activity, savedInstanceState)
        }
    }

    override fun onConfigurationChanged(activity: Activity, newConfig: Configuration) {
        dataPluginList?.forEach {
            it.onConfigurationChanged(activity, newConfig)
        }
    }

    /**
     * Every plugin sees every result, whatever requestCode it carries, so each plugin has to
     * ignore request codes it did not start.
     */
    override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        dataPluginList?.forEach {
            it.onActivityResult(activity, requestCode, resultCode, data)
        }
    }

    override fun onRequestPermissionsResult(
        activity: Activity,
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray,
    ) {
        // The permissions and grantResults arrays are passed by reference, so a plugin that
        // changes them changes what later plugins see.
        dataPluginList?.forEach {
            it.onRequestPermissionsResult(activity, requestCode, permissions, grantResults)
        }
    }

    /**
     * Returns nothing, so no plugin can mark the back press as handled; every plugin in the list
     * is notified.
     */
    override fun onBackPressed(activity: Activity) {
        dataPluginList?.forEach {
            it.onBackPressed(activity)
        }
    }

    /**
     *
     * # 外部监听数据
     *
     * 实现了[IDataMonitor]接口的插件
     */
    object ExternalMonitor: IDataMonitor {
        /**
         * Used only inside DEBUG_MODE logging, combined with the "OmniSDK=> " prefix to form the
         * Log tag, so every line from this object can be filtered together.
         */
        private val tag: String = "DataReportManager(ExternalMonitor)# "

        /**
         * 外部监听数据(IDataMonitor)
         */
        private val externalDataMonitors: List<IDataMonitor>?
            get() = PluginManager.instance.dataPlugins

        /**
         * Each method here logs its name when DEBUG_MODE is set and then hands the unchanged
         * arguments to every data plugin. The log is written even when the plugin list is null or
         * empty, so it shows that the call arrived, not that any plugin received it.
         */
        override fun onDelayReportActive(activity: Activity) {
            if (DEBUG_MODE) {
                Log.d("OmniSDK=> $tag", "onDelayReportActive(...) called")
            }
            externalDataMonitors?.forEach {
                it.onDelayReportActive(activity)
            }
        }

        override fun onCreateRole(roleInfo: RoleInfo) {
            if (DEBUG_MODE) {
                Log.d("OmniSDK=> $tag", "onCreateRole(...) called")
            }
            externalDataMonitors?.forEach {
                it.onCreateRole(roleInfo)
            }
        }

        override fun onEnterGame(roleInfo: RoleInfo) {
            if (DEBUG_MODE) {
                Log.d("OmniSDK=> $tag", "onEnterGame(...) called")
            }
            externalDataMonitors?.forEach {
                it.onEnterGame(roleInfo)
            }
        }

        override fun onRoleLevelUp(roleInfo: RoleInfo) {
            if (DEBUG_MODE) {
                Log.d("OmniSDK=> $tag", "onRoleLevelUp(...) called")
            }
            externalDataMonitors?.forEach {
                it.onRoleLevelUp(roleInfo)
            }
        }

        /**
         * The three mission callbacks share one parameter list; only the method called on each
         * plugin differs.
         */
        override fun onMissionBegin(
            roleInfo: RoleInfo,
            missionId: String,
            missionName: String,
            doMissionTimes: Int,
            roleCurrentPower: Int,
            customParams: String,
        ) {
            if (DEBUG_MODE) {
                Log.d("OmniSDK=> $tag", "onMissionBegin(...) called")
            }
            externalDataMonitors?.forEach {
                it.onMissionBegin(roleInfo, missionId, missionName, doMissionTimes, roleCurrentPower, customParams)
            }
        }

        override fun onMissionSuccess(
            roleInfo: RoleInfo,
            missionId: String,
            missionName: String,
            doMissionTimes: Int,
            roleCurrentPower: Int,
            customParams: String,
        ) {
            if (DEBUG_MODE) {
                Log.d("OmniSDK=> $tag", "onMissionSuccess(...) called")
            }
            externalDataMonitors?.forEach {
                it.onMissionSuccess(roleInfo, missionId, missionName, doMissionTimes, roleCurrentPower, customParams)
            }
        }

        override fun onMissionFail(
            roleInfo: RoleInfo,
            missionId: String,
            missionName: String,
            doMissionTimes: Int,
            roleCurrentPower: Int,
            customParams: String,
        ) {
            if (DEBUG_MODE) {
                Log.d("OmniSDK=> $tag", "onMissionFail(...) called")
            }
            externalDataMonitors?.forEach {
                it.onMissionFail(roleInfo, missionId, missionName, doMissionTimes, roleCurrentPower, customParams)
            }
        }

        /**
         * Purchase identifies the trade by gameTradeNo. The reward variant below adds gainChannel
         * and gainChannelType, and the consume variant adds item fields. Amounts and totals are
         * plain Int values forwarded without checks.
         */
        override fun onVirtualCurrencyPurchase(
            roleInfo: RoleInfo,
            amount: Int,
            virtualCurrencyType: String,
            virtualCurrencyTotal: Int,
            gameTradeNo: String,
        ) {
            if (DEBUG_MODE) {
                Log.d("OmniSDK=> $tag", "onVirtualCurrencyPurchase(...) called")
            }
            externalDataMonitors?.forEach {
                it.onVirtualCurrencyPurchase(roleInfo, amount, virtualCurrencyType, virtualCurrencyTotal, gameTradeNo)
            }
        }

        override fun onVirtualCurrencyReward(
            roleInfo: RoleInfo,
            amount: Int,
            virtualCurrencyType: String,
            virtualCurrencyTotal: Int,
            gainChannel: String,
            gainChannelType: String,
            gameTradeNo: String,
        ) {
            if (DEBUG_MODE) {
                Log.d("OmniSDK=> $tag", "onVirtualCurrencyReward(...) called")
            }
            externalDataMonitors?.forEach {
                it.onVirtualCurrencyReward(roleInfo, amount, virtualCurrencyType, virtualCurrencyTotal, gainChannel, gainChannelType, gameTradeNo)
            }
        }

        override fun onVirtualCurrencyConsume(
            roleInfo: RoleInfo,
            amount: Int,
            virtualCurrencyType: String,
            virtualCurrencyTotal: Int,
            itemName: String,
            itemNum: Int,
            itemType: String,
        ) {
            if (DEBUG_MODE) {
                Log.d("OmniSDK=> $tag", "onVirtualCurrencyConsume(...) called")
            }
            externalDataMonitors?.forEach {
                it.onVirtualCurrencyConsume(roleInfo, amount, virtualCurrencyType, virtualCurrencyTotal, itemName, itemNum, itemType)
            }
        }

        /**
         * eventVal and eventBody are forwarded untouched; eventBody is not parsed or validated
         * here.
         */
        override fun onEvent(roleInfo: RoleInfo, eventId: String, eventDesc: String, eventVal: Int, eventBody: String) {
            if (DEBUG_MODE) {
                Log.d("OmniSDK=> $tag", "onEvent(...) called")
            }
            externalDataMonitors?.forEach {
                it.onEvent(roleInfo, eventId, eventDesc, eventVal, eventBody)
            }
        }

        /**
         * Takes a PayInfo rather than a RoleInfo, and is separate from InternalMonitor's pay
         * events.
         */
        override fun onPayFinish(payInfo: PayInfo) {
            if (DEBUG_MODE) {
                Log.d("OmniSDK=> $tag", "onPayFinish(...) called")
            }
            externalDataMonitors?.forEach {
                it.onPayFinish(payInfo)
            }
        }

        /**
         * The no-argument stage notifications carry no role, only the fact that the stage
         * happened.
         */
        override fun onGameLoadResource() {
            if (DEBUG_MODE) {
                Log.d("OmniSDK=> $tag", "onGameLoadResource(...) called")
            }
            externalDataMonitors?.forEach {
                it.onGameLoadResource()
            }
        }

        override fun onGameLoadConfig() {
            if (DEBUG_MODE) {
                Log.d("OmniSDK=> $tag", "onGameLoadConfig(...) called")
            }
            externalDataMonitors?.forEach {
                it.onGameLoadConfig()
            }
        }

        override fun onOpenAnnouncement() {
            if (DEBUG_MODE) {
                Log.d("OmniSDK=> $tag", "onOpenAnnouncement(...) called")
            }
            externalDataMonitors?.forEach {
                it.onOpenAnnouncement()
            }
        }

        override fun onCloseAnnouncement() {
            if (DEBUG_MODE) {
                Log.d("OmniSDK=> $tag", "onCloseAnnouncement(...) called")
            }
            externalDataMonitors?.forEach {
                it.onCloseAnnouncement()
            }
        }

        override fun onNewUserMission(roleInfo: RoleInfo) {
            if (DEBUG_MODE) {
                Log.d("OmniSDK=> $tag", "onNewUserMission(...) called")
            }
            externalDataMonitors?.forEach {
                it.onNewUserMission(roleInfo)
            }
        }

        /**
         * Private and public function-code uses take identical parameters and differ only in which
         * plugin method is invoked.
         */
        override fun onPrivateFunCodeUse(
            roleInfo: RoleInfo,
            funCode: String,
            funCodeDesc: String,
            funCodeType: String,
            funCodeBatchId: String,
        ) {
            if (DEBUG_MODE) {
                Log.d("OmniSDK=> $tag", "onPrivateFunCodeUse(...) called")
            }
            externalDataMonitors?.forEach {
                it.onPrivateFunCodeUse(roleInfo, funCode, funCodeDesc, funCodeType, funCodeBatchId)
            }
        }

        override fun onPublicFunCodeUse(
            roleInfo: RoleInfo,
            funCode: String,
            funCodeDesc: String,
            funCodeType: String,
            funCodeBatchId: String,
        ) {
            if (DEBUG_MODE) {
                Log.d("OmniSDK=> $tag", "onPublicFunCodeUse(...) called")
            }
            externalDataMonitors?.forEach {
                it.onPublicFunCodeUse(roleInfo, funCode, funCodeDesc, funCodeType, funCodeBatchId)
            }
        }

        /**
         * Each plugin stores the key/value pair in its own way. Nothing is kept in this object, so
         * plugins that join the list after this call never receive the attribute.
         */
        override fun addCommonAttribute(key: String, value: String) {
            if (DEBUG_MODE) {
                Log.d("OmniSDK=> $tag", "addCommonAttribute(...) called")
            }
            externalDataMonitors?.forEach {
                it.addCommonAttribute(key, value)
            }
        }

        /**
         * consumeNum is forwarded as given, with no range check for zero or negative values.
         */
        override fun dataConsumeEvent(roleInfo: RoleInfo, consumeNum: Int) {
            if (DEBUG_MODE) {
                Log.d("OmniSDK=> $tag", "dataConsumeEvent(...) called")
            }
            externalDataMonitors?.forEach {
                it.dataConsumeEvent(roleInfo, consumeNum)
            }
        }
    }

    /**
     *
     * # 内部监听数据
     *
     * 实现了[IInternalDataMonitor]接口的插件
     */
    object InternalMonitor: IInternalDataMonitor {
        /**
         * Log tag suffix that separates these lines from ExternalMonitor's lines in DEBUG_MODE
         * output.
         */
        private val tag: String = "DataReportManager(InternalMonitor)# "

        /**
         * 内部监听数据(IInternalDataMonitor)
         */
        private val internalDataMonitors: List<IInternalDataMonitor>?
            get() = PluginManager.instance.dataPlugins

        /**
         * Nothing here tracks which stage of init, login, register or pay is in progress. A Start
         * without a matching Success or Fail, or a repeated call, reaches the plugins exactly as
         * made.
         */
        override fun onInitStart() {
            if (DEBUG_MODE) {
                Log.d("OmniSDK=> $tag", "onInitStart() called")
            }
            internalDataMonitors?.forEach {
                it.onInitStart()
            }
        }

        override fun onInitSuccess() {
            if (DEBUG_MODE) {
                Log.d("OmniSDK=> $tag", "onInitSuccess() called")
            }
            internalDataMonitors?.forEach {
                it.onInitSuccess()
            }
        }

        /**
         * Failures arrive as two Pair<Int, String> values, sdkResult and channelResult, forwarded
         * untouched so each plugin decides how to report them.
         */
        override fun onInitFail(sdkResult: Pair<Int, String>, channelResult: Pair<Int, String>) {
            if (DEBUG_MODE) {
                Log.d("OmniSDK=> $tag", "onInitFail(...) called")
            }
            internalDataMonitors?.forEach {
                it.onInitFail(sdkResult, channelResult)
            }
        }

        override fun onAccountLoginStart() {
            if (DEBUG_MODE) {
                Log.d("OmniSDK=> $tag", "onAccountLoginStart() called")
            }
            internalDataMonitors?.forEach {
                it.onAccountLoginStart()
            }
        }

        /**
         * The User given here is only forwarded; this object does not store it in
         * CoreAccountManager or anywhere else.
         */
        override fun onAccountLoginSuccess(user: User) {
            if (DEBUG_MODE) {
                Log.d("OmniSDK=> $tag", "onAccountLoginSuccess(...) called")
            }
            internalDataMonitors?.forEach {
                it.onAccountLoginSuccess(user)
            }
        }

        override fun onAccountLoginCancel() {
            if (DEBUG_MODE) {
                Log.d("OmniSDK=> $tag", "onAccountLoginCancel(...) called")
            }
            internalDataMonitors?.forEach {
                it.onAccountLoginCancel()
            }
        }

        override fun onAccountLoginFail(sdkResult: Pair<Int, String>, channelResult: Pair<Int, String>) {
            if (DEBUG_MODE) {
                Log.d("OmniSDK=> $tag", "onAccountLoginFail(...) called")
            }
            internalDataMonitors?.forEach {
                it.onAccountLoginFail(sdkResult, channelResult)
            }
        }

        override fun onAccountLogoutStart() {
            if (DEBUG_MODE) {
                Log.d("OmniSDK=> $tag", "onAccountLogoutStart(...) called")
            }
            internalDataMonitors?.forEach {
                it.onAccountLogoutStart()
            }
        }

        /**
         * Logout success carries no data, and nothing is read from CoreAccountManager here, so
         * plugins are not told which user left.
         */
        override fun onAccountLogoutSuccess() {
            if (DEBUG_MODE) {
                Log.d("OmniSDK=> $tag", "onAccountLogoutSuccess(...) called")
            }
            internalDataMonitors?.forEach {
                it.onAccountLogoutSuccess()
            }
        }

        override fun onAccountLogoutFail(sdkResult: Pair<Int, String>, channelResult: Pair<Int, String>) {
            if (DEBUG_MODE) {
                Log.d("OmniSDK=> $tag", "onAccountLogoutFail(...) called")
            }
            internalDataMonitors?.forEach {
                it.onAccountLogoutFail(sdkResult, channelResult)
            }
        }

        override fun onAccountRegisterStart() {
            if (DEBUG_MODE) {
                Log.d("OmniSDK=> $tag", "onAccountRegisterStart() called")
            }
            internalDataMonitors?.forEach {
                it.onAccountRegisterStart()
            }
        }

        /**
         * Register success carries accountId and type as plain strings. Register failure has a
         * single result pair rather than the SDK/channel pair used by login and init.
         */
        override fun onAccountRegisterSuccess(accountId: String, type: String) {
            if (DEBUG_MODE) {
                Log.d("OmniSDK=> $tag", "onAccountRegisterSuccess(...) called")
            }
            internalDataMonitors?.forEach {
                it.onAccountRegisterSuccess(accountId, type)
            }
        }

        override fun onAccountRegisterFailed(result: Pair<Int, String>) {
            if (DEBUG_MODE) {
                Log.d("OmniSDK=> $tag", "onAccountRegisterFailed(...) called")
            }
            internalDataMonitors?.forEach {
                it.onAccountRegisterFailed(result)
            }
        }

        override fun onRealNameSuccess(accountId: String) {
            if (DEBUG_MODE) {
                Log.d("OmniSDK=> $tag", "onRealNameSuccess(...) called")
            }
            internalDataMonitors?.forEach {
                it.onRealNameSuccess(accountId)
            }
        }

        override fun onRealNameFailed(result: Pair<Int, String>) {
            if (DEBUG_MODE) {
                Log.d("OmniSDK=> $tag", "onRealNameFailed(...) called")
            }
            internalDataMonitors?.forEach {
                it.onRealNameFailed(result)
            }
        }

        override fun onPayStart(product: Product) {
            if (DEBUG_MODE) {
                Log.d("OmniSDK=> $tag", "onPayStart(...) called")
            }
            internalDataMonitors?.forEach {
                it.onPayStart(product)
            }
        }

        override fun onPayCreateOrderSuccess(product: Product, order: Order) {
            if (DEBUG_MODE) {
                Log.d("OmniSDK=> $tag", "onPayCreateOrderSuccess(...) called")
            }
            internalDataMonitors?.forEach {
                it.onPayCreateOrderSuccess(product, order)
            }
        }

        override fun onPaySuccess(product: Product, order: Order) {
            if (DEBUG_MODE) {
                Log.d("OmniSDK=> $tag", "onPaySuccess() called")
            }
            internalDataMonitors?.forEach {
                it.onPaySuccess(product, order)
            }
        }

        override fun onPayCancel(product: Product, order: Order) {
            if (DEBUG_MODE) {
                Log.d("OmniSDK=> $tag", "onPayCancel() called")
            }
            internalDataMonitors?.forEach {
                it.onPayCancel(product, order)
            }
        }

        /**
         * order may be null here, unlike in the success and cancel hooks, and the null is passed
         * straight through, so each plugin must handle it.
         */
        override fun onPayFail(sdkResult: Pair<Int, String>, channelResult: Pair<Int, String>, product: Product, order: Order?) {
            if (DEBUG_MODE) {
                Log.d("OmniSDK=> $tag", "onPayFail(...) called")
            }
            internalDataMonitors?.forEach {
                it.onPayFail(sdkResult, channelResult, product, order)
            }
        }

        /**
         * Forwards to every data plugin; trackChannelCustomEventWithDataPlugins reaches only
         * chosen ones. A JSONException from a plugin propagates to the caller and skips the
         * remaining plugins.
         */
        @Throws(JSONException::class)
        override fun trackChannelCustomEvent(eventId: String, eventDesc: String, eventValue: Int, eventData: Map<String, Any?>) {
            if (DEBUG_MODE) {
                Log.d("OmniSDK=> $tag", "trackChannelCustomEvent(...) called")
            }
            internalDataMonitors?.forEach {
                it.trackChannelCustomEvent(eventId, eventDesc, eventValue, eventData)
            }
        }

        /**
         * 通知相关数据插件[DataPlugin],上报特定渠道[eventId],[eventDesc],[eventValue],[eventData]
         */
        @Throws(JSONException::class)
        fun trackChannelCustomEventWithDataPlugins(
            eventId: String,
            eventDesc: String,
            eventValue: Int,
            eventData: Map<String, Any?>,
            includePluginNames: Set<String>? = setOf(DataPluginName.THINKING),
            excludePluginNames: Set<String>? = null,
        ) {
            // Chooses plugins by name rather than using dataPlugins. By default only the plugin
            // named DataPluginName.THINKING is targeted, so a caller who wants the exclude set
            // must also pass includePluginNames as null or empty.
            if (DEBUG_MODE) {
                Log.d("OmniSDK=> $tag", "trackChannelCustomEventWithDataPlugins(...) called")
            }
            // 从所有的数据插件中过滤出指定的数据插件对象
            val allPlugin = PluginManager.instance.getAllPlugin()
            // Names come from getAllPlugin's keys, and only entries whose plugin is a DataPlugin
            // are kept, so a name that belongs to another plugin type or to no plugin is never
            // selected.
            val dataPluginEntryMap = allPlugin.filterValues { it is DataPlugin }

            // Example: if the DataPlugin names are {"a", "b"}, include {"b", "x"} gives {"b"}, and
            // include null with exclude {"a"} gives {"b"}. Include {"b"} with exclude {"b"} still
            // gives {"b"}, because exclude is ignored whenever include is non-empty. If both are
            // null or empty there are no targets and the call does nothing.
            val targetPluginNames = if (!includePluginNames.isNullOrEmpty()) {
                // 存在对于[includePluginNames]参数的定义，就仅仅使用[includePluginNames]指定的插件名称
                dataPluginEntryMap.keys intersect includePluginNames
            } else if (!excludePluginNames.isNullOrEmpty()) {
                // 存在对于[excludePluginNames]的定义，就去除其它不需要执行该方法的插件名称
                dataPluginEntryMap.keys subtract excludePluginNames
            } else {
                // 不存在包含和排除插件名称，就是无法调用
                emptySet()
            }

            // The cast cannot fail, because every name left came from the filtered map. Collecting
            // into a LinkedHashSet keeps the map's key order, and an instance is called only once
            // even if two names map to the same plugin object.
            val targets = targetPluginNames.mapTo(LinkedHashSet()) {
                return@mapTo dataPluginEntryMap[it] as DataPlugin
            }

            // Targets run in that order and each is logged by class name in DEBUG_MODE; a
            // JSONException from one stops the loop and reaches the caller.
            for (target in targets) {
                if (DEBUG_MODE) {
                    Log.d("OmniSDK=> $tag", "${target::class.java.name}.trackChannelCustomEvent(...) called")
                }
                target.trackChannelCustomEvent(eventId, eventDesc, eventValue, eventData)
            }
        }

        /**
         * The two trackChannelLoginEvent overloads differ by their arguments: this one takes a
         * numeric eventId and a name, the other a failure step and an API call. eventProperties
         * may be null in both and is forwarded unchanged.
         */
        override fun trackChannelLoginEvent(eventId: Int, eventName: String, eventProperties: Map<String, Any?>?) {
            if (DEBUG_MODE) {
                Log.d("OmniSDK=> $tag", "trackChannelLoginEvent(...) called: [ $eventId , $eventName ]")
            }
            internalDataMonitors?.forEach {
                it.trackChannelLoginEvent(eventId, eventName, eventProperties)
            }
        }

        /**
         * The Int overload reports a pay event by id and name; the String overload below reports
         * it by error, errorReason and errorDomain. Unlike most hooks here, the debug log echoes
         * these values.
         */
        override fun trackChannelPayEvent(eventId: Int, eventName: String, eventProperties: Map<String, Any?>?) {
            if (DEBUG_MODE) {
                Log.d("OmniSDK=> $tag", "trackChannelPayEvent(...) called: [ $eventId , $eventName ]")
            }
            internalDataMonitors?.forEach {
                it.trackChannelPayEvent(eventId, eventName, eventProperties)
            }
        }

        override fun trackChannelPayEvent(error: String, errorReason: String, errorDomain: String, eventProperties: Map<String, Any?>?) {
            if (DEBUG_MODE) {
                Log.d("OmniSDK=> $tag", "trackChannelPayEvent(...) called: [ $error , $errorReason ,$errorDomain ]")
            }
            internalDataMonitors?.forEach {
                it.trackChannelPayEvent(error, errorReason, errorDomain, eventProperties)
            }
        }

        override fun trackChannelLoginEvent(sdkLoginFailStep: String, apiCall: String, eventProperties: Map<String, Any?>?) {
            if (DEBUG_MODE) {
                Log.d("OmniSDK=> $tag", "trackChannelLoginEvent(...) called: [ $sdkLoginFailStep ,$apiCall ]")
            }
            internalDataMonitors?.forEach {
                it.trackChannelLoginEvent(sdkLoginFailStep, apiCall, eventProperties)
            }
        }
    }
}

/**
 * 根据限定条件找到对应插件
 */
private inline fun <reified T : Plugin> filterPlugins(
    includePluginNames: Set<String>?,
    excludePluginNames: Set<String>?
): Set<T> =
    PluginManager.instance.getAllPlugin().filter { it.value is T }.run {
        // Same selection as trackChannelCustomEventWithDataPlugins, but generic: reified T lets
        // the is T check run at runtime, and include again wins over exclude. The !! cannot throw,
        // because each branch first checks that its set is non-empty.
        val toSet = when {
            // 优先进行包含查询
            includePluginNames.isNullOrEmpty().not() -> keys.intersect(includePluginNames!!)
            // 不存在包含查询则进行排除查询
            excludePluginNames.isNullOrEmpty().not() -> keys.subtract(excludePluginNames!!)
            // 排除和包含都未指定，则返回空集合
            else -> emptySet()
        }
        // Every key left came from the map already filtered by is T, so the cast holds; the
        // LinkedHashSet keeps map order and drops duplicate instances.
        toSet.mapTo(LinkedHashSet()) { this[it] as T }
    }
