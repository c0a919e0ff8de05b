/*
 * Central account coordinator for the SDK plugin: login, bind, switch, logout, account-center
 * entry and channel bus events all enter through the single shared instance. Each public entry
 * stores the caller's callback in a slot, starts work on a Dispatchers.IO coroutine or the main
 * scope, and hands it to a view model or task class built with this instance. Those pieces report
 * back through the callbackAccount and callbackLogout helpers, which invoke the stored callback
 * and then clear it. cacheLoggedInUser, curAccountType and cacheActivity are shared by every flow,
 * so onCreate must run first to set the activity, register for bus events and fill accountOptions.
 * A user in the deleting state is sent to a dialog instead of finishing the login or switch.
 */
package com.velberia.shiyou.omnisdk.plugin.account

import android.app.Activity
import android.util.Log
import com.velberia.shiyou.omnisdk.api.bus.annotation.OmniSubscribe
import com.velberia.shiyou.omnisdk.basic.build.DEBUG_MODE
import com.velberia.shiyou.omnisdk.core.bus.OmniBus
import com.velberia.shiyou.omnisdk.core.bus.entity.AccountResult
import com.velberia.shiyou.omnisdk.core.bus.entity.postAccountProjectFailure
import com.velberia.shiyou.omnisdk.core.bus.entity.postAccountProjectSuccess
import com.velberia.shiyou.omnisdk.core.config.OmniResponseCode
import com.velberia.shiyou.omnisdk.core.config.SDKInfo
import com.velberia.shiyou.omnisdk.core.entity.User
import com.velberia.shiyou.omnisdk.core.plugin.PluginManager
import com.velberia.shiyou.omnisdk.plugin.account.bus.AccountBusEventManager
import com.velberia.shiyou.omnisdk.plugin.account.dialog.DeletingAccountLoginTipDialog
import com.velberia.shiyou.omnisdk.plugin.account.dialog.OmniNormalTipDialog
import com.velberia.shiyou.omnisdk.plugin.account.model.LoginEntryModel
import com.velberia.shiyou.omnisdk.plugin.account.model.LogoutModel
import com.velberia.shiyou.omnisdk.plugin.account.model.RestoreAccountEntryModel
import com.velberia.shiyou.omnisdk.plugin.account.utils.ConfigUtil
import com.velberia.shiyou.omnisdk.plugin.account.utils.UserDb
import com.velberia.shiyou.omnisdk.plugin.account.utils.canSilentTokenLogin
import com.velberia.shiyou.omnisdk.plugin.account.utils.isNotGuestUser
import com.velberia.shiyou.omnisdk.plugin.account.view.OmniAccountMainActivity
import com.velberia.shiyou.omnisdk.plugin.account.vm.LoginEntryViewModel
import com.velberia.shiyou.omnisdk.plugin.account.vm.LogoutViewModel
import com.velberia.shiyou.omnisdk.plugin.account.vm.RestoreAccountEntryViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.lang.ref.WeakReference

/**
 * The constructor is private, so the only instance is the one Holder creates and the companion's
 * instance property returns.
 */
internal class AccountApi private constructor() {

    /**
     * One slot shared by login, bind (through bindCallback) and switch (through switchCallback),
     * so a newer call replaces any callback still pending; the helpers below null it after
     * invoking it, so each stored callback hears from them at most once.
     */
    internal var resultCallback: AccountApiCallback<User>? = null

    /**
     * Kept apart from resultCallback so a logout never replaces a pending login, bind or switch
     * callback; only the three callbackLogout helpers read and clear it.
     */
    private var logoutResultCallback: AccountApiCallback<Unit>? = null

    // 上次登录的用户信息
    var cacheLoggedInUser: User? = null

    // 当前类型的账号
    internal var curAccountType: Int = 0

    // activity
    var cacheActivity: WeakReference<Activity>? = null

    /**
     * Alias for resultCallback: assigning a bind callback replaces whatever login or switch
     * callback was pending.
     */
    private var bindCallback
        get() = resultCallback
        set(value) {
            resultCallback = value
        }

    /**
     * Same alias as bindCallback, under another name for the switch flow.
     */
    private var switchCallback
        get() = resultCallback
        set(value) {
            resultCallback = value
        }

    /**
     * authUserId of the cached user, or an empty string when no user is cached.
     */
    val cacheLongUid
        get() = cacheLoggedInUser?.authUserId ?: ""

    /**
     * LinkedHashMap keeps insertion order: plugin entries in the order PluginManager yields them,
     * then "guest" last when enabled. onCreate overwrites keys but never removes them.
     */
    val accountOptions: MutableMap<String, Int> = LinkedHashMap()

    /**
     * Debug and error logs are written only when DEBUG_MODE is set, tagged with the companion's
     * tag.
     */
    private fun logd(msg: String) {
        if (DEBUG_MODE) {
            Log.d("OmniSDK=> $tag", msg)
        }
    }

    private fun loge(msg: String) {
        if (DEBUG_MODE) {
            Log.e("OmniSDK=> $tag", msg)
        }
    }

    /**
     * date is execute_deletion_time as text; optLong gives 0 when that key is missing or not a
     * number, so "0" fails the login with loginFailed. Any other value shows the deleting-account
     * dialog, but only if the cached activity is still alive; otherwise nothing is shown.
     */
    private fun showDialog(date: String,user:User){
        if (date == "0") {
            logd("execute_deletion_time is null")
            callbackAccountError(OmniResponseCode.loginFailed, Pair(-1,"用户状态异常"))
            return
        } else {
            logd("execute_deletion_time :${date}")
            // 游戏展示弹框
            cacheActivity?.get()?.let {
                val dialog = DeletingAccountLoginTipDialog(it)

                dialog.setDeletingAccountLoginTipDialogListener(object :
                    DeletingAccountLoginTipDialog.DeletingAccountLoginTipDialogListener{
                    // Closing the dialog reports a cancel and clears resultCallback.
                    override fun onCloseListener() {
                        logd("onCloseListener called")
                        callbackAccountCancelled()
                    }

                    // The deleting user is cached before the switch screen opens with type 0.
                    override fun onSwitchAccountListener() {
                        logd("onSwitchAccountListener called")
                        cacheLoggedInUser=user
                        OmniAccountMainActivity.switch(it, 0)
                    }

                    // Caches the user, then asks RestoreAccountEntryViewModel on an IO scope to
                    // cancel the deletion; its reply goes to RestoreAccountEntryResponseCallback
                    // bound to this user.
                    override fun onCloseCancellationListener() {
                        logd("onCloseCancellationListener called")
                        cacheLoggedInUser=user
                        RestoreAccountEntryViewModel(RestoreAccountEntryModel(),
                            CoroutineScope(Dispatchers.IO),
                            restoreAccountEntryCallback(user)
                        ).onCancelDeleteAccountClose()
                    }
                })
                dialog.show()
            }
        }
    }

    /**
     * Passes both the SDK error and the optional channel error on, then clears the slot so a later
     * result cannot reach the same caller.
     */
    fun callbackAccountError(sdkError: Pair<Int, String>, channelError: Pair<Int, String>? = null) {
        loge("callbackAccountError(...) called , [ $sdkError , $channelError ]")
        resultCallback?.onError(sdkError, channelError)
        resultCallback = null
    }

    fun callbackAccountCancelled() {
        loge("callbackAccountCancelled() called")
        resultCallback?.onCancel()
        resultCallback = null
    }

    /**
     * Takes one of three branches. A deleting user parses extJson on the main thread:
     * {"execute_deletion_time":12345} gives "12345" and shows the dialog, while a missing key
     * gives "0" and an error. A channel account type runs CallbackAccountResultTask on IO. Any
     * other type caches the user and opens the welcome screen with 0.
     */
    fun callbackAccountResult(user: User) {
        logd("calling callbackAccountResult(user: User)")
        //用户状态为1：账号正在注销
        if (user.state == OmniAccountStatus.DELETING){
            MainScope().launch {
                //读取execute_deletion_time
                val timestemp: String = JSONObject(user.extJson).optLong("execute_deletion_time").toString()
                showDialog(timestemp,user)
            }
        } else {
            if (curAccountType.isChannelAccountType()) {
                CoroutineScope(Dispatchers.IO).launch {
                    callbackAccountResultWork(user)
                }
            } else {
                MainScope().launch {
                    cacheLoggedInUser = user
                    cacheActivity?.let {
                        it.get()?.let {
                            OmniAccountMainActivity.welcome(it, 0)
                        }
                    }
                }
            }
        }
    }

    /**
     * On IO it marks every stored user as logged out, then saves the cached user and replaces the
     * cache with the returned copy. callbackType 1, or no pending callback, posts a SWITCH success
     * on the bus; anything else goes to resultCallback, which is then cleared. With no cached user
     * only the clearing happens.
     */
    fun updateUser(callbackType: Int) {
        logd("calling callbackAccountResult(user: User)")
        logd("callbackType = $callbackType")
        CoroutineScope(Dispatchers.IO).launch {
            // 将上一个登录者标志为logout
            with(UserDb()) {
                clearLoggedInState()
                cacheLoggedInUser?.let {
                    var user = this.saveOrUpdate(it)
                    cacheLoggedInUser =user
                    if (callbackType == 1 || resultCallback==null) {
                        logd("calling callbackAccountResult callbackType ==1 SWITCH call")
                        OmniBus.postAccountProjectSuccess(AccountResult.Type.SWITCH, user)
                    } else {
                        logd("calling callbackAccountResult callbackType !=1 resultCallback call")
                        resultCallback?.onSuccess(user)
                        resultCallback = null
                    }
                }
            }
        }
    }

    /**
     * 在IO线程中处理绑定结果。
     */
    fun callbackAccountBindResult(user: User) {
        // The bind result is handled entirely by CallbackAccountBindResultTask, which gets this
        // instance for its callbacks.
        logd("calling callbackAccountResult(user: User)")
        logd("user = $user")
        CoroutineScope(Dispatchers.IO).launch {
            callbackAccountBindResultWork(user)
        }
    }

    /**
     * Mirrors callbackAccountResult, with a different non-channel path: the welcome screen opens
     * with 1. cacheLoggedInUser has just been assigned, so the failure branch is taken only when
     * the cached activity is gone, and it posts a LOGIN failure on the bus instead of using
     * resultCallback.
     */
    fun callbackAccountSwitchResult(user: User) {
        if (user.state == OmniAccountStatus.DELETING){
            MainScope().launch {
                //读取execute_deletion_time
                val timestemp: String = JSONObject(user.extJson).optLong("execute_deletion_time").toString()
                showDialog(timestemp,user)
            }
        }else {
            logd("calling callbackAccountResult(user: User)")
            logd("user = $user")
            if (curAccountType.isChannelAccountType()) {
                CoroutineScope(Dispatchers.IO).launch {
                    callbackAccountSwitchResultWork(user)
                }
            }else {
                MainScope().launch {
                    cacheLoggedInUser = user
                    cacheActivity?.get().let {
                        if (cacheLoggedInUser != null && it != null) {
                            OmniAccountMainActivity.welcome(it, 1)
                        } else {
                            OmniBus.postAccountProjectFailure(
                                AccountResult.Type.LOGIN,
                                OmniResponseCode.loginFailed,
                                null
                            )
                        }
                    }
                }
            }
        }
    }

    ///region Login

    fun login(activity: Activity, loginParam: Map<String, String>, callback: AccountApiCallback<User>) {
        // Drops the cached user so the task starts without a stale one, stores the callback, then
        // runs LoginLastUserTask on IO.
        logd("login(...) called, loginParam => $loginParam")
        cacheLoggedInUser = null
        this.resultCallback = callback

        CoroutineScope(Dispatchers.IO).launch {
            loginWork(loginParam, activity)
        }
    }

    /**
     * 根据上次登录的用户自动登录
     */
    internal fun login(activity: Activity, lastLoggedInUser: User?) {
        // canSilentTokenLogin being true is taken to mean the user is non-null, hence the !!. The
        // token path passes noTypeMode = true. Otherwise guest login happens only when both guest
        // flags are on; if not, the login screen opens with 0.
        if (lastLoggedInUser.canSilentTokenLogin()) {
            logd("静默Token自动登录：lastLoggedInUser!!.type =${lastLoggedInUser!!.type}")
            login(activity, lastLoggedInUser.type, noTypeMode = true)
        } else {
            logd("非 token 登录")
            if (SDKInfo.guestEnabled && SDKInfo.guestAutoLoginEnabled) {// 是否开启guest
                login(activity, OmniLoginType.GUEST)
            } else {
                OmniAccountMainActivity.login(activity, 0)
            }
        }
    }

    /**
     * 指定账号类型登录，可用token时走token登录
     */
    internal fun login(activity: Activity, lastLoggedInUser: User?, accountType: Int, channelAccountType: String? =null) {
        // The token path needs a token-capable last user whose type equals the requested one. Both
        // the token and guest branches reach the private overload with no channel type; only the
        // third branch forwards channelAccountType.
        if (lastLoggedInUser.canSilentTokenLogin() && accountType == lastLoggedInUser!!.type) {
            logd("token 登录")
            login(activity, accountType)
        } else {
            if (accountType == OmniLoginType.GUEST) {
                login(activity, OmniLoginType.GUEST)
            } else {
                login(activity, accountType, channelAccountType)
            }
        }
    }

    // 游客登录或第三方账号登录
    private fun login(activity: Activity, accountType: Int, channelAccountType: String? = null, lastLoggedInUser: User? = null, noTypeMode: Boolean = false) {
        // The view model's callback forwards to the callbackAccount helpers, so every result still
        // goes through the deletion and channel-type checks. A non-guest type needs a module name
        // from ConfigUtil's map; an unmapped type passes an empty string.
        logd("login [ accountType = $accountType , noTypeMode = $noTypeMode, channelAccountType = $channelAccountType ]")
        LoginEntryViewModel(LoginEntryModel(),
            CoroutineScope(Dispatchers.IO), object : AccountApiCallback<User> {
                override fun onSuccess(result: User) {
                    logd("onSuccess(result: User) called")
                    callbackAccountResult(result)
                }

                override fun onCancel() {
                    loge("onCancel() called")
                    callbackAccountCancelled()
                }

                override fun onError(sdkError: Pair<Int, String>, channelError: Pair<Int, String>?) {
                    loge("onError : [ $sdkError , $channelError ] called")
                    callbackAccountError(sdkError, channelError)
                }
            }).apply {
            if (accountType == OmniLoginType.GUEST) {
                loginGuest()
            } else {
                loginWithThirdPartyAccount(
                    activity,
                    accountType,
                    ConfigUtil.accountTypeIdAndModuleNameMap[accountType] ?: "",
                    channelAccountType
                )
            }
        }
    }

    ///endregion

    ///region Bind

    fun bindAccount(activity: Activity, bindParam: Map<String, String>, callback: AccountApiCallback<User>) {
        // Replaces resultCallback, reads the last logged-in user from UserDb only when none is
        // cached, then runs BindAccountTask on the main thread.
        logd("bindAccount(...) called, bindParam = $bindParam")
        this.bindCallback = callback

        CoroutineScope(Dispatchers.IO).launch {
            if (cacheLoggedInUser == null) {
                cacheLoggedInUser = UserDb().getLastLoggedInUser()
            }
            MainScope().launch {
                bindAccountMain(activity)
            }
        }
    }

    ///endregion

    ///region Switch

    fun switchAccount(activity: Activity, switchParam: Map<String, String>, callback: AccountApiCallback<User>) {
        // The type parsed from switchParam picks the switch screen; the result later comes back
        // through callbackAccountSwitchResult or updateUser.
        logd("switchAccount(...) called, switchParam = $switchParam")
        this.switchCallback = callback
        val switchType = switchParam.retrieveAccountType()// 获取账号类型
        logd("switchType = $switchType")
        OmniAccountMainActivity.switch(activity,switchType)
    }

    ///endregion

    ///region Logout

    fun logout(activity: Activity, callback: AccountApiCallback<Unit>) {
        // The user is read from UserDb, not from the cache. With none stored, logout succeeds at
        // once. A non-guest user goes through LogoutViewModel, and a guest goes to
        // LogoutGuestCheckTask on the main thread.
        logd("do logout")
        this.logoutResultCallback = callback

        CoroutineScope(Dispatchers.IO).launch {
            val loggedInUser = UserDb().getLastLoggedInUser()

            if (loggedInUser == null) {
                callbackLogoutSucceeded()
            } else {
                if (loggedInUser.isNotGuestUser()) {
                    logout(activity, loggedInUser)
                } else {
                    MainScope().launch {
                        logoutGuestWork(loggedInUser, activity)
                    }
                }
            }
        }
    }

    /**
     * The dialog is shown before its texts and listener are set. Left logs the guest out anyway.
     * Right starts a bind with empty params and LogoutGuestWarningCallback, which takes over
     * resultCallback.
     */
    internal fun showLogoutGuestAccountWarningTips(activity: Activity,loggedInUser: User) {
        val dialog = OmniNormalTipDialog(activity)
        dialog.show()
        dialog.setContentText(activity.getString(R.string.omni_account_guest_switch_account_tip))
            .setLeftText(activity.getString(R.string.omni_account_guest_switch_account_btn_left))
            .setRightText(activity.getString(R.string.omni_account_guest_switch_account_btn_right))
            .setOmniNormalTipDialogListener(object : OmniNormalTipDialog.OmniNormalTipDialogListener {
                override fun onLeftClickListener() {
                    logout(activity, loggedInUser)
                }

                override fun onRightClickListener() {
                    bindAccount(activity, emptyMap(), guestBindCallback(activity))
                }
            })
    }

    /**
     * Maps the three LogoutViewModel outcomes onto the logout helpers, so logoutResultCallback
     * hears about the result once.
     */
    internal fun logout(activity: Activity, loggedInUser: User) {
        LogoutViewModel(LogoutModel(), CoroutineScope(Dispatchers.IO),object : AccountApiCallback<Unit> {
                override fun onSuccess(result: Unit) {
                    callbackLogoutSucceeded()
                }

                override fun onCancel() {
                    callbackLogoutCancelled()
                }

                override fun onError(sdkError: Pair<Int, String>, channelError: Pair<Int, String>?) {
                    callbackLogoutFailed(sdkError, channelError)
                }
            }).logout(activity, loggedInUser)
    }

    /**
     * Each logout helper nulls the slot after invoking it, matching the resultCallback helpers.
     */
    private fun callbackLogoutSucceeded() {
        logoutResultCallback?.onSuccess(Unit)
        logoutResultCallback = null
    }

    private fun callbackLogoutCancelled() {
        logoutResultCallback?.onCancel()
        logoutResultCallback = null
    }

    internal fun callbackLogoutFailed(sdkError: Pair<Int, String>, channelError: Pair<Int, String>? = null) {
        logoutResultCallback?.onError(sdkError, channelError)
        logoutResultCallback = null
    }

    /**
     * 收到渠道账号注销事件，在IO线程中处理。
     *
     * @param forceLogout 是否强制注销
     */
    @OmniSubscribe(eventType = "channel_account_logout")
    fun onChannelAccountLogout(forceLogout: Boolean) {
        // Delivered only while this instance is registered, that is, between onCreate and
        // onDestroy. The work runs in ChannelAccountLogoutTask on IO.
        logd("AccountEventType.ChannelLogout posted: forceLogout = $forceLogout")
        CoroutineScope(Dispatchers.IO).launch {
            onChannelAccountLogoutWork(forceLogout)
        }
    }

    /**
     * 收到渠道切换账号事件，仅UC渠道处理。
     */
    @OmniSubscribe(eventType = "channel_account_switch")
    fun onChannelSwitch(token: String) {
        logd("AccountEventType.ChannelSwitch")
        // The channel name must equal "uc" exactly; other channels ignore the event.
        if (SDKInfo.omniChannelName == "uc") {
            CoroutineScope(Dispatchers.IO).launch {
                onChannelSwitchWork(token)
            }
        }
    }

    ///endregion

    /**打开账号中心，未缓存用户时先读取上次登录的用户
     * With an action, the screen of that action opens instead, with the same user.
     */
    fun openAccountCenter(activity: Activity, action: String? = null) {
        CoroutineScope(Dispatchers.IO).launch {
            if (cacheLoggedInUser == null) {
                cacheLoggedInUser = UserDb().getLastLoggedInUser()
            }
            MainScope().launch {
                // A null action falls through the elvis to the top-level account-center function;
                // a non-null one goes to start with that action.
                action?.let { OmniAccountMainActivity.start(activity, it) } ?: openAccountCenterMain(activity)
            }
        }
    }

    /**
     * Clears the old weak reference before replacing it, then registers for bus events. Each
     * plugin's key maps to the first element of its pair, and guest is added under
     * OmniLoginType.GUEST when enabled.
     */
    fun onCreate(activity: Activity) {
        cacheActivity?.clear()
        cacheActivity = WeakReference(activity)
        logd("onCreate() called ...")
        AccountBusEventManager.register(this)

        PluginManager.instance.accountPlugins.forEach {
            accountOptions[it.key] = it.value.first
        }
        if (SDKInfo.guestEnabled) {// 开启guest
            // 游客的账号类型固定为1
            accountOptions["guest"] = OmniLoginType.GUEST
        }
    }


    /**
     * After this, cacheActivity is null: showDialog and the welcome step of callbackAccountResult
     * do nothing, and callbackAccountSwitchResult posts a failure.
     */
    fun onDestroy() {
        logd("onDestroy() called ...")
        AccountBusEventManager.unregister(this)

        cacheActivity?.clear()
        cacheActivity = null
    }

    ///region Work done by the task and callback classes beside AccountApi

    private suspend fun loginWork(loginParam: Map<String, String>, activity: Activity) =
        LoginLastUserTask(loginParam, this, activity).execute()

    /**
     * Each task below receives this instance so it can read the shared state and call the callback
     * helpers.
     */
    private fun bindAccountMain(activity: Activity) = BindAccountTask(activity).execute()

    private fun logoutGuestWork(loggedInUser: User, activity: Activity) =
        LogoutGuestCheckTask(loggedInUser, this, activity).execute()

    private suspend fun callbackAccountResultWork(user: User) = CallbackAccountResultTask(user, this).execute()

    private suspend fun callbackAccountSwitchResultWork(user: User) = CallbackAccountSwitchResultTask(user, this).execute()

    private suspend fun callbackAccountBindResultWork(user: User) = CallbackAccountBindResultTask(user, this).execute()

    private suspend fun onChannelAccountLogoutWork(forceLogout: Boolean) =
        ChannelAccountLogoutTask(forceLogout, this).execute()

    private suspend fun onChannelSwitchWork(token: String) = channelSwitchLogin(token)

    // The top-level function of OpenAccountCenter.kt (the member of the same name would call itself).
    private fun openAccountCenterMain(activity: Activity) = com.velberia.shiyou.omnisdk.plugin.account.openAccountCenter(activity)

    /**
     * The callback is bound to the deleting user whose restore was requested.
     */
    private fun restoreAccountEntryCallback(user: User) = RestoreAccountEntryResponseCallback(user, this)

    /**
     * Used as the bind callback when a guest chooses to bind instead of logging out.
     */
    private fun guestBindCallback(activity: Activity) = LogoutGuestWarningCallback(this, activity)

    ///endregion

    companion object {
        // Always the same object, created the first time Holder is touched.
        val instance: AccountApi
            get() = Holder.singletonInstance

        // Put after "OmniSDK=> " in every log tag.
        const val tag: String = "AccountApi# "
    }

    /**
     * Kotlin initializes an object on first access under JVM class-initialization locking, so
     * concurrent first calls get the same instance.
     */
    private object Holder {
        val singletonInstance: AccountApi = AccountApi()
    }

}
