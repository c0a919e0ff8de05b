/*
 * Routes account requests (login, bind, switch, delete, restore, logout) to an account plugin
 * looked up by node name, after first checking for rapid repeated taps and, for login, for a
 * network connection. Results come back on the @OmniSubscribe handlers, which update the cached
 * user, send monitoring reports and re-post API-level success or failure events on OmniBus. The
 * account, switch and bind modes come from the features the channel reports as supported and from
 * the integrated-account setting. Those modes decide whether a request's account type is forced to
 * the channel's type. onCreate registers this instance on OmniBus so the handlers can receive
 * events, and onDestroy unregisters it.
 */
package com.velberia.shiyou.omnisdk.project.manager

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.util.Log

import com.velberia.shiyou.omnisdk.api.bus.annotation.OmniSubscribe
import com.velberia.shiyou.omnisdk.basic.toJson
import com.velberia.shiyou.omnisdk.basic.NetworkUtils
import com.velberia.shiyou.omnisdk.basic.UIUtils
import com.velberia.shiyou.omnisdk.basic.toSafeInt
import com.velberia.shiyou.omnisdk.basic.build.DEBUG_MODE
import com.velberia.shiyou.omnisdk.core.bus.OmniBus
import com.velberia.shiyou.omnisdk.core.bus.entity.postAccountApiFailure
import com.velberia.shiyou.omnisdk.core.bus.entity.postAccountApiKickedOutSuccess
import com.velberia.shiyou.omnisdk.core.bus.entity.postAccountApiSuccess
import com.velberia.shiyou.omnisdk.core.bus.entity.AccountResult
import com.velberia.shiyou.omnisdk.core.channel.ChannelManager
import com.velberia.shiyou.omnisdk.core.config.ChannelFunctionName
import com.velberia.shiyou.omnisdk.core.config.OmniResponseCode
import com.velberia.shiyou.omnisdk.core.config.SDKInfo
import com.velberia.shiyou.omnisdk.core.entity.User
import com.velberia.shiyou.omnisdk.core.manager.CoreAccountManager
import com.velberia.shiyou.omnisdk.core.manager.DataReportManager
import com.velberia.shiyou.omnisdk.core.plugin.PluginManager
import com.velberia.shiyou.omnisdk.project.callback.AccountNotifier
import com.velberia.shiyou.omnisdk.project.constant.PluginNode
import com.velberia.shiyou.omnisdk.project.entity.AccountMode
import com.velberia.shiyou.omnisdk.project.entity.BindAccountMode
import com.velberia.shiyou.omnisdk.project.entity.SwitchAccountMode
import com.velberia.shiyou.omnisdk.project.interfaces.IAccount

/**
 * Single instance, built through the private constructor by SingletonHolder and reached through
 * instance.
 */
class AccountManager private constructor() : IAccount {

    companion object {
        private const val TAG = "AccountManager# "
        /**
         * SingletonHolder is initialized on first access, so the AccountManager is constructed
         * then and the channel and plugin lookups below run at that moment.
         */
        val instance = SingletonHolder.holder
    }

    @Volatile
    var user: User? = null
        private set

    /**
     * Captured once at construction. A null channel makes accountMode fall through to
     * SDK_SINGLETON.
     */
    private val channelInstance = ChannelManager.instance.channel

    /**
     * Captured once. When it is null, every request except logout ends in a methodNoSupport
     * failure through the elvis branches; logout does nothing.
     */
    private val accountPlugin =
        PluginManager.instance.getPlugin(PluginNode.OMNI_ACCOUNT.pluginName)

    private val accountTypeKey = "accountType"

    /**
     * A request account type equal to this value is replaced with channelAccountType before the
     * request reaches the plugin.
     */
    private val channelAccountTypeIdentifier = -1

    /**
     * Parsed on first use from SDKInfo.omniChannelId, with 0 passed as the fallback to toSafeInt.
     */
    private val channelAccountType by lazy { SDKInfo.omniChannelId.toSafeInt(0) }

    private val integratedAccountEnabled = SDKInfo.omniIntegratedAccount

    /**
     * Singleton-login support takes priority. A channel that only supports integrated login gives
     * CHANNEL_AND_SDK_INTEGRATED when omniIntegratedAccount is set and CHANNEL_SINGLETON when it
     * is not. No channel, or neither feature, gives SDK_SINGLETON.
     */
    private val accountMode: AccountMode by lazy {
        when {
            channelInstance != null && channelInstance.isSupported(ChannelFunctionName.SINGLETON_LOGIN.name) -> AccountMode.CHANNEL_SINGLETON
            channelInstance != null && channelInstance.isSupported(ChannelFunctionName.INTEGRATED_LOGIN.name) -> when {
                integratedAccountEnabled -> AccountMode.CHANNEL_AND_SDK_INTEGRATED
                else -> AccountMode.CHANNEL_SINGLETON
            }
            else -> AccountMode.SDK_SINGLETON
        }
    }

    private val switchAccountMode: SwitchAccountMode by lazy {
        when (accountMode) {
            AccountMode.CHANNEL_SINGLETON -> when {
                // The !! holds because accountMode is CHANNEL_SINGLETON only when channelInstance
                // was non-null.
                channelInstance!!.isSupported(ChannelFunctionName.SWITCH_ACCOUNT.name) -> SwitchAccountMode.CHANNEL_SINGLETON
                else -> SwitchAccountMode.NONE
            }
            AccountMode.CHANNEL_AND_SDK_INTEGRATED -> SwitchAccountMode.CHANNEL_AND_SDK_INTEGRATED
            AccountMode.SDK_SINGLETON -> SwitchAccountMode.SDK_SINGLETON
        }
    }

    /**
     * Recomputed on each read, but it depends only on the lazy accountMode, so the result never
     * changes after the first read. CHANNEL_SINGLETON has no bind support.
     */
    private val bindAccountMode: BindAccountMode
        get() = when (accountMode) {
            AccountMode.CHANNEL_SINGLETON -> BindAccountMode.NONE
            AccountMode.CHANNEL_AND_SDK_INTEGRATED -> BindAccountMode.CHANNEL_AND_SDK_INTEGRATED
            AccountMode.SDK_SINGLETON -> BindAccountMode.SDK_SINGLETON
        }

    fun onCreate() {
        if (DEBUG_MODE) Log.d("OmniSDK=> $TAG", "calling OmniBus.register(this)")
        OmniBus.register(this)
    }

    fun onDestroy() {
        if (DEBUG_MODE) Log.d("OmniSDK=> $TAG", "OmniBus.unregister(this)")
        OmniBus.unregister(this)
    }

    /**
     * Keeps this manager's user and CoreAccountManager's user pointing at the same object.
     */
    private fun setUserInfo(latestUser: User?) {
        user = latestUser

        CoreAccountManager.instance.user = latestUser
    }

    @SuppressLint("VisibleForTests")
    override fun getUserInfo(): String? = user?.run {
        mapOf(
            "uid" to authUserId,
            "cpUid" to cpUid,
            "type" to type,
            "token" to tokenId,
            "showName" to showName,
            "certification" to "",
            "isRelated" to (type != 1),
            "ext" to extJson,
            "verifySign" to verifySign,
            "verifyTimestamp" to verifyTimestamp,
            "state" to state
        ).toJson()
    }

    @SuppressLint("VisibleForTests")
    override fun login(activity: Activity, loginParam: Map<String, String>) {
        // The start is reported before the guards, so a rejected double tap still logs a start;
        // onFailure then skips reporting the matching failure.
        DataReportManager.InternalMonitor.onAccountLoginStart()
        if (UIUtils.isQuickDoubleClick()) {
            if (DEBUG_MODE) Log.e("OmniSDK=> $TAG", "click action is too fast")
            onFailure(AccountResult.Type.LOGIN, OmniResponseCode.loginQuickDoubleClick)
            return
        }
        // first is the connected flag. second is a detail that goes into the channel failure
        // message and the tracked event.
        NetworkUtils.isConnectedNet(activity).apply {
            if (!this.first) {
                onFailure(
                    type = AccountResult.Type.LOGIN,
                    sdkFailureResult = OmniResponseCode.networkError,
                    channelFailureResult = Pair(
                        OmniResponseCode.networkError.first,
                        this.second.toString()
                    )
                )

                DataReportManager.InternalMonitor.trackChannelLoginEvent(
                    "Omni Client",
                    "NetworkUtils.isConnectedNet:${this.second}",
                    null
                )
                return
            }
        }

        // Renames loginType to accountType on a fresh mutable copy, so the caller's map is never
        // modified.
        val internalParams = loginParam.convertToAccountTypeKey("loginType")

        val accountType = internalParams.retrieveAccountType()

        if (DEBUG_MODE) Log.i("OmniSDK=> $TAG", "login with type: $accountType")

        // In CHANNEL_SINGLETON mode every login is sent with the channel type, whatever type was
        // asked for. For example, loginType "3" becomes accountType equal to channelAccountType.
        if (accountType == channelAccountTypeIdentifier || accountMode == AccountMode.CHANNEL_SINGLETON) {
            internalParams[accountTypeKey] = "$channelAccountType"
        }

        // Falls back to a methodNoSupport login failure only when the plugin is absent.
        accountPlugin?.login(activity, internalParams) ?: onFailure(
            AccountResult.Type.LOGIN,
            OmniResponseCode.methodNoSupport
        )


    }

    @SuppressLint("VisibleForTests")
    override fun logout(activity: Activity) {
        if (DEBUG_MODE) Log.d("OmniSDK=> $TAG", "logout(...) called")
        DataReportManager.InternalMonitor.onAccountLogoutStart()
        // Unlike the other requests, a missing plugin produces no failure event here.
        accountPlugin?.logout(activity)
    }

    override fun bindAccount(activity: Activity, bindParam: Map<String, String>) {
        // A rejected double tap returns silently, with no failure event, unlike login.
        if (UIUtils.isQuickDoubleClick()) {
            if (DEBUG_MODE) Log.w("OmniSDK=> $TAG", "click action is too fast,ignore and return")
            return
        }

        // BindAccountMode.NONE occurs only when accountMode is CHANNEL_SINGLETON.
        if (bindAccountMode == BindAccountMode.NONE) {
            if (DEBUG_MODE) Log.e("OmniSDK=> $TAG", "Error: Can Not Provide Bind Account Function")
            onFailure(AccountResult.Type.BIND, OmniResponseCode.methodNoSupport)
            return
        }

        val internalParams = bindParam.convertToAccountTypeKey("bindType")

        val accountType = internalParams.retrieveAccountType()

        if (DEBUG_MODE) Log.i("OmniSDK=> $TAG", "bind account with type: $accountType")

        // Only an explicit -1 is rewritten; bind has no mode-based override like login and switch.
        if (accountType == channelAccountTypeIdentifier) {
            internalParams[accountTypeKey] = "$channelAccountType"
        }

        accountPlugin?.bindAccount(activity, internalParams) ?: onFailure(
            AccountResult.Type.BIND,
            OmniResponseCode.methodNoSupport
        )
    }

    @SuppressLint("VisibleForTests")
    override fun switchAccount(activity: Activity, switchParam: Map<String, String>) {
        if (UIUtils.isQuickDoubleClick()) {
            if (DEBUG_MODE) Log.w("OmniSDK=> $TAG", "click action is too fast,ignore and return")
            return
        }
        if (switchAccountMode == SwitchAccountMode.NONE) {
            if (DEBUG_MODE) Log.e("OmniSDK=> $TAG", "Error: Can Not Provide Switch Account Function")
            onFailure(AccountResult.Type.SWITCH, OmniResponseCode.methodNoSupport)
            return
        }

        val internalParams = switchParam.convertToAccountTypeKey("switchType")

        val accountType = internalParams.retrieveAccountType()

        if (DEBUG_MODE) Log.i("OmniSDK=> $TAG", "switch account with type: $accountType")

        // When switching is handled only by the channel, the channel type is forced in the same
        // way as for a CHANNEL_SINGLETON login.
        if (accountType == channelAccountTypeIdentifier || switchAccountMode == SwitchAccountMode.CHANNEL_SINGLETON) {
            internalParams[accountTypeKey] = "$channelAccountType"
        }


        accountPlugin?.switchAccount(activity, internalParams) ?: onFailure(
            AccountResult.Type.SWITCH,
            OmniResponseCode.methodNoSupport
        )
    }

    override fun deleteAccount(activity: Activity, isCustomUI: Boolean) {
        if (UIUtils.isQuickDoubleClick()) {
            if (DEBUG_MODE) Log.w("OmniSDK=> $TAG", "click action is too fast,ignore and return")
            return
        }
        // Same pattern as restoreAccount: the request goes straight to the plugin, with no mode
        // check or parameter rewriting.
        accountPlugin?.deleteAccount(activity, isCustomUI) ?: onFailure(
            AccountResult.Type.DELETE,
            OmniResponseCode.methodNoSupport
        )
    }

    override fun restoreAccount(activity: Activity, isCustomUI: Boolean) {
        if (UIUtils.isQuickDoubleClick()) {
            if (DEBUG_MODE) Log.w("OmniSDK=> $TAG", "click action is too fast,ignore and return")
            return
        }
        accountPlugin?.restoreAccount(activity, isCustomUI) ?: onFailure(
            AccountResult.Type.RESTORE,
            OmniResponseCode.methodNoSupport
        )
    }

    /**
     * Receives plugin success events, updates the cached user and always re-posts the success for
     * the API layer.
     */
    @OmniSubscribe(eventType = "project_account_success")
    fun onSuccess(type: AccountResult.Type, resultUser: User?) {
        if (DEBUG_MODE) Log.d("OmniSDK=> $TAG", "AccountEventType.ProjectSuccess posted($type)")
        if (DEBUG_MODE) Log.d("OmniSDK=> $TAG", "AccountEventType.ProjectSuccess posted($type) : $resultUser")
        when (type) {
            // A null user on login success leaves the cached user unchanged and skips the success
            // report, but the API success is still posted.
            AccountResult.Type.LOGIN -> resultUser?.let {
                DataReportManager.InternalMonitor.onAccountLoginSuccess(it)

                setUserInfo(it)
            }

            AccountResult.Type.SWITCH -> resultUser?.let { setUserInfo(it) }
            AccountResult.Type.BIND -> resultUser?.let { setUserInfo(it) }
            AccountResult.Type.DELETE -> resultUser?.let { setUserInfo(it) }
            AccountResult.Type.RESTORE -> resultUser?.let { setUserInfo(it) }
            // Logout clears the user whatever resultUser holds.
            AccountResult.Type.LOGOUT -> {
                DataReportManager.InternalMonitor.onAccountLogoutSuccess()
                setUserInfo(null)
            }
            else -> {}
        }
        OmniBus.postAccountApiSuccess(type)
    }

    /**
     * Called directly by the request guards above and also delivered as a bus event. When no
     * channel result is given, it defaults to unspecified.
     */
    @OmniSubscribe(eventType = "project_account_failure")
    @SuppressLint("VisibleForTests")
    fun onFailure(
        type: AccountResult.Type,
        sdkFailureResult: Pair<Int, String>,
        channelFailureResult: Pair<Int, String> = OmniResponseCode.unspecified
    ) {
        if (DEBUG_MODE) Log.e("OmniSDK=> $TAG", "AccountEventType.ProjectFailure posted($type) : [ $sdkFailureResult , $channelFailureResult ]")
        when (type) {
            AccountResult.Type.LOGIN -> {
                // Double-tap rejections are left out of the login-failure monitoring, but they are
                // still posted to the API layer below.
                if (sdkFailureResult == OmniResponseCode.loginQuickDoubleClick) {
                    if (DEBUG_MODE) Log.e("OmniSDK=> $TAG", "OmniResponseCode.loginQuickDoubleClick not Report")
                } else {
                    DataReportManager.InternalMonitor.onAccountLoginFail(
                        sdkFailureResult,
                        channelFailureResult
                    )
                }

            }
            AccountResult.Type.LOGOUT -> {
                DataReportManager.InternalMonitor.onAccountLogoutFail(
                    sdkFailureResult,
                    channelFailureResult
                )
            }
            else -> {}
        }
        // Posted for every type, including BIND, SWITCH, DELETE and RESTORE, which get no
        // monitoring report.
        OmniBus.postAccountApiFailure(type, sdkFailureResult, channelFailureResult)
    }

    @OmniSubscribe(eventType = "project_account_cancel")
    fun onCancel(type: AccountResult.Type) {
        if (DEBUG_MODE) Log.e("OmniSDK=> $TAG", "AccountEventType.ProjectCancel posted($type)")
        // Only login cancellations are reported to monitoring. Every cancel reaches the API layer
        // as a failure with accountCancelled.
        if (type == AccountResult.Type.LOGIN) {
            DataReportManager.InternalMonitor.onAccountLoginCancel()
        }

        OmniBus.postAccountApiFailure(
            type,
            OmniResponseCode.accountCancelled,
            OmniResponseCode.unspecified
        )
    }

    /**
     * Triggered when the channel logs the player out. It reports a logout success, clears the user
     * and posts a kicked-out event that carries forceLogout.
     */
    @OmniSubscribe(eventType = "project_account_channel_logout")
    fun onChannelAccountLogout(forceLogout: Boolean) {
        if (DEBUG_MODE) Log.e("OmniSDK=> $TAG", "AccountEventType.ProjectChannelLogout posted, forceLogout = $forceLogout")

        DataReportManager.InternalMonitor.onAccountLogoutSuccess()
        setUserInfo(null)
        OmniBus.postAccountApiKickedOutSuccess(forceLogout)
    }


    /**
     * Each of these getters exposes modeValue from the matching mode enum; the context argument is
     * not used.
     */
    override fun getAccountMode(context: Context): Int = accountMode.modeValue

    override fun getSwitchAccountMode(context: Context): Int = switchAccountMode.modeValue

    override fun getBindAccountMode(context: Context): Int = bindAccountMode.modeValue

    /**
     * When oldKey is present, its value moves under accountType and oldKey is removed, overwriting
     * any existing accountType. For example, {loginType=-1, x=y} becomes {x=y, accountType=-1}.
     * Otherwise the result is a plain mutable copy.
     */
    private fun Map<String, String>.convertToAccountTypeKey(oldKey: String): MutableMap<String, String> =
        when {
            this.containsKey(oldKey) -> {
                this.plus(Pair(accountTypeKey, this[oldKey]!!))
                    .minus(oldKey)
                    .toMutableMap()
            }
            else -> this.toMutableMap()
        }

    /**
     * A missing accountType gives 0, and a value that toSafeInt cannot parse falls back to 0. For
     * example, accountType "-1" gives -1, which matches channelAccountTypeIdentifier.
     */
    private fun Map<String, String>.retrieveAccountType(): Int =
        when (val accountType = this[accountTypeKey]) {
            // ignore value when accountType is not present !!!
            null -> 0
            else -> accountType.toSafeInt(0)
        }

    override fun setAccountNotifier(notifier: AccountNotifier) {}


    /**
     * Holds the single AccountManager, created when this object is first accessed through
     * instance.
     */
    private object SingletonHolder {
        val holder = AccountManager()
    }
}
