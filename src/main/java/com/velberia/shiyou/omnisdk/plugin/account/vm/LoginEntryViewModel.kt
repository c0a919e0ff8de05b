/*
 * Drives an account login or account switch, either through a channel or plugin IAccount handler
 * or as a guest, and turns the outcome into a User or an error. A caller starts with
 * loginWithThirdPartyAccount, switchWithThirdPartyAccount or loginGuest. The handler then reports
 * back through the onChannel overrides, whose success path adds fields to the data and sends it to
 * LoginEntryModel on an IO coroutine. The server's SGResult is checked, built into a User and
 * delivered either to the AccountApiCallback or, when none was given, to the error and loginResult
 * LiveData. accountType and thirdPartyAccountHandler are set by the start methods and read later
 * by those callbacks and by onActivityResult.
 */
package com.velberia.shiyou.omnisdk.plugin.account.vm

import android.app.Activity
import android.content.Intent
import android.util.Log

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.velberia.shiyou.omnisdk.basic.ReflectUtils
import com.velberia.shiyou.omnisdk.basic.SharePreferenceUtils
import com.velberia.shiyou.omnisdk.basic.getDeviceId
import com.velberia.shiyou.omnisdk.basic.build.DEBUG_MODE
import com.velberia.shiyou.omnisdk.core.channel.ChannelManager
import com.velberia.shiyou.omnisdk.core.config.OmniResponseCode
import com.velberia.shiyou.omnisdk.core.entity.LoginResult
import com.velberia.shiyou.omnisdk.core.entity.LoginResultNew
import com.velberia.shiyou.omnisdk.core.entity.SGResult
import com.velberia.shiyou.omnisdk.core.entity.User
import com.velberia.shiyou.omnisdk.core.interfaces.IAccount
import com.velberia.shiyou.omnisdk.core.interfaces.IActivityLifeCycle
import com.velberia.shiyou.omnisdk.core.plugin.PluginManager
import com.velberia.shiyou.omnisdk.plugin.account.AccountApiCallback
import com.velberia.shiyou.omnisdk.plugin.account.ResponseCode
import com.velberia.shiyou.omnisdk.plugin.account.ServerResponseCode
import com.velberia.shiyou.omnisdk.plugin.account.event.EventReport
import com.velberia.shiyou.omnisdk.plugin.account.getProviderValue
import com.velberia.shiyou.omnisdk.plugin.account.isChannelAccountType
import com.velberia.shiyou.omnisdk.plugin.account.model.LoginEntryModel
import com.velberia.shiyou.omnisdk.plugin.account.utils.ConfigUtil
import com.velberia.shiyou.omnisdk.plugin.account.utils.buildChannelUserWithLoginResult
import com.velberia.shiyou.omnisdk.plugin.account.utils.buildChannelUserWithLoginResultNew
import com.velberia.shiyou.omnisdk.plugin.account.utils.buildGuestUserWithLoginResult

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class LoginEntryViewModel(
        private val model: LoginEntryModel,
        coroutineScope: CoroutineScope,
        private val accountApiCallback: AccountApiCallback<User>? = null
) : BaseViewModel(coroutineScope) {

    /**
     * These backing fields are assigned only when no accountApiCallback is passed, so error and
     * loginResult may be read only in that mode; with a callback, reading them throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var _error: MutableLiveData<Pair<Int, String>>
    val error: LiveData<Pair<Int, String>> get() = _error

    private lateinit var _loginResult: MutableLiveData<User>
    val loginResult: LiveData<User> get() = _loginResult

    /**
     * The delivery mode is fixed here for the object's lifetime: every outcome method below checks
     * accountApiCallback first and touches the LiveData only when it is null.
     */
    init {
        if (accountApiCallback == null) {
            _error = MutableLiveData()
            _loginResult = MutableLiveData()
        }
    }


    /**
     * Holds the handler chosen by the last login or switch call; onActivityResult forwards to it.
     */
    private var thirdPartyAccountHandler: IAccount? = null
    /**
     * Stays 0 until a login or switch call sets it; onChannelLoginSuccess reads it when the
     * handler reports back.
     */
    private var accountType: Int = 0


    fun loginWithThirdPartyAccount(activity: Activity, type: Int, accountModuleName: String, channelAccountType: String? = null) {
        accountType = type

        // Channel account types use the current channel; other types look up the plugin registered
        // under accountModuleName and use the second element of its entry.
        thirdPartyAccountHandler = if (type.isChannelAccountType()) {
            ChannelManager.instance.channel as IAccount?
        } else {
            PluginManager.instance.accountPlugins[accountModuleName]?.second as IAccount?
        }

        // For example, type 5 with channelAccountType "gp" gives
        // {"accountType":"5","channelAccountType":"gp"}; without it only accountType is sent.
        val params = channelAccountType?.let {
            mapOf("accountType" to type.toString(), "channelAccountType" to channelAccountType)
        } ?: mapOf("accountType" to type.toString())

        // If no handler was found, or the cast yields null, the caller gets unknownError instead
        // of a login attempt.
        thirdPartyAccountHandler?.login(activity, params) ?: callbackError(OmniResponseCode.unknownError)
    }

    fun switchWithThirdPartyAccount(activity: Activity, type: Int, accountModuleName: String) {
        accountType = type

        // The channel switch is used only when the config allows it; otherwise the plugin switch
        // is tried. If neither is supported, the flow falls back to a plain login without
        // channelAccountType.
        if (type.isChannelAccountType() && ConfigUtil.channelSupportSwitchAccountFunction) {
            thirdPartyAccountHandler = ChannelManager.instance.channel as IAccount?
            thirdPartyAccountHandler?.switchAccount(activity, emptyMap())
                    ?: callbackError(OmniResponseCode.unknownError)
        } else if (ConfigUtil.pluginSupportSwitchAccountFunction(accountModuleName)) {
            thirdPartyAccountHandler = PluginManager.instance.accountPlugins[accountModuleName]?.second as IAccount?
            thirdPartyAccountHandler?.switchAccount(activity, emptyMap())
                    ?: callbackError(OmniResponseCode.unknownError)
        } else {
            loginWithThirdPartyAccount(activity, type, accountModuleName)
        }
    }

    override fun onChannelLoginSuccess(loginMapData: Map<String, Any>) {
        if (DEBUG_MODE) Log.d("OmniSDK=> $tag", "onChannelLoginSuccess(...) called accountType:$accountType")

        // The incoming map is copied so the extra keys below are added without changing the
        // handler's map.
        val channelUserMap = mutableMapOf<String, Any>()
        channelUserMap.putAll(loginMapData)
        // The CN platform tags the user with app_type as the raw accountType; other platforms send
        // provider, derived from accountType by getProviderValue.
        if (ConfigUtil.isCnPlatform) {
            channelUserMap["app_type"] = accountType
        } else {
            channelUserMap["provider"] = getProviderValue(accountType)
        }
        // Read the distinct id of the "thinking" plugin via reflection, if it is present
        try {
            // Any failure in the plugin lookup or reflection is caught below and logged only in
            // debug builds, so login continues without data_distinct_id.
            val mLoggerThinking = PluginManager.instance.getPlugin("thinking")
            val mDistinctId = ReflectUtils.reflect(mLoggerThinking).newInstance().field("mDistinctId").get<String?>()
            if (DEBUG_MODE) Log.d("OmniSDK=> $tag", "onChannelLoginSuccess distinctId : $mDistinctId")
            // A null or empty id adds no key.
            mDistinctId?.let {
                if (it.isNotEmpty()) {
                    channelUserMap["data_distinct_id"] = it
                }
            }
        } catch (e: Throwable) {
            if (DEBUG_MODE) Log.e("OmniSDK=> $tag", "onChannelLoginSuccess $e")
            if (DEBUG_MODE) e.printStackTrace()
        }

        if (DEBUG_MODE) Log.d("OmniSDK=> $tag", "channelUserMap = $channelUserMap")
        // This runs on a new IO scope rather than the one given to BaseViewModel, so results
        // arrive off the main thread; that is why the LiveData paths use postValue.
        CoroutineScope(Dispatchers.IO).launch {
            // Non-CN platforms use the newer endpoint and User builder; CN uses the older pair,
            // which also takes accountType.
            if (!ConfigUtil.isCnPlatform) {
                val result = model.loginWithChannelUserNew(channelUserMap)
                handleThirdPartyAccountLoginResultNew(result, channelUserMap)
            } else {
                val result = model.loginWithChannelUser(channelUserMap)
                handleThirdPartyAccountLoginResult(result, channelUserMap)
            }
        }
    }

    override fun onChannelLoginFailure(failureResult: Pair<Int, String>) {
        callbackError(OmniResponseCode.loginFailed, failureResult)
    }

    override fun onChannelLoginCancel() {
        callbackCancelled()
    }

    /**
     * Switch outcomes reuse the login handlers, so a switch goes through the same server exchange
     * and delivery.
     */
    override fun onChannelSwitchSuccess(loginMapData: Map<String, Any>) {
        onChannelLoginSuccess(loginMapData)
    }

    override fun onChannelSwitchFailure(failureResult: Pair<Int, String>) {
        onChannelLoginFailure(failureResult)
    }

    override fun onChannelSwitchCancel() {
        onChannelLoginCancel()
    }

    private fun handleThirdPartyAccountLoginResult(result: SGResult<LoginResult>?, channelUserMap: MutableMap<String, Any>) {
        val loginResult = checkSGResult(result)
        // A null from checkSGResult means an error has already been reported, so no success is
        // sent.
        loginResult?.let {
            callbackSucceeded(buildChannelUserWithLoginResult(
                    accountType,
                    channelUserMap,
                    it
            ))
        }
    }

    private fun handleThirdPartyAccountLoginResultNew(result: SGResult<LoginResultNew>?, channelUserMap: MutableMap<String, Any>) {
        val loginResultNew = checkSGResultNew(result)
        loginResultNew?.let {
            callbackSucceeded(buildChannelUserWithLoginResultNew(
                    channelUserMap,
                    it
            ))
        }
    }

    /**
     * Guest login always uses the newer result type and checkSGResultNew, whatever the platform.
     */
    fun loginGuest() {
        CoroutineScope(Dispatchers.IO).launch {
            if (DEBUG_MODE) {
                Log.d("OmniSDK=> loginGuest", "device:${SharePreferenceUtils.getDeviceId()}")
            }

            val result = model.loginGuest()
            handleGuestLoginResult(result)
        }
    }

    private fun handleGuestLoginResult(result: SGResult<LoginResultNew>?) {
        val loginResult = checkSGResultNew(result)
        loginResult?.let {
            if (DEBUG_MODE) {
                Log.d("OmniSDK=> $tag", "handleGuestLoginResult(...) called , result = ${result}")
            }
            callbackSucceeded(buildGuestUserWithLoginResult(it))
        }
    }


    /**
     * Code 0 means success. Any other code is mapped through ServerResponseCode and reported as an
     * error; no answer (null) is a network error.
     */
    private fun <T : Any> checkSGResult(result: SGResult<T>?): T? {
        // For example, code 0 returns result.result; code 1001 sends the mapped error and returns
        // null; a null result sends networkError and returns null.
        var loginResult: T? = null
        result?.let { sgResult ->
            if (sgResult.code == 0) {
                loginResult = sgResult.result
            } else {
                callbackError(ServerResponseCode.getError(sgResult.code to sgResult.reason))
            }
        }
        if (result == null) callbackError(ResponseCode.networkError)
        return loginResult
    }

    /**
     * Same contract as checkSGResult, but the null case carries a descriptive message and both
     * failure cases also send a tracking event.
     */
    private fun <T : Any> checkSGResultNew(result: SGResult<T>?): T? {
        var loginResult: T? = null
        if (result == null) {
            callbackError(
                ResponseCode.networkError,
                Pair(ResponseCode.networkError.first, "request user/login result is null")
            )
            EventReport.trackEvent("Omni Server", "REST API user/login result == null")
        } else {
            if (result.code == 0) {
                loginResult = result.result
            } else {
                callbackError(ServerResponseCode.getError(result.code to result.reason))
                EventReport.trackEvent("Omni Server", "REST API user/login" + result.reason)
            }
        }
        return loginResult
    }

    /**
     * With a callback, each outcome method notifies it and then calls onCleared(); without one,
     * the value is posted to LiveData and onCleared is not called here.
     */
    private fun callbackSucceeded(user: User) {
        if (DEBUG_MODE) Log.d("OmniSDK=> $tag", "callbackSucceeded(...) called , user = $user")
        accountApiCallback?.let {
            if (DEBUG_MODE) Log.d("OmniSDK=> $tag", "calling accountApiCallback.onSuccess(user)")
            it.onSuccess(user)
            onCleared()
        } ?: run {
            if (DEBUG_MODE) Log.d("OmniSDK=> $tag", "calling _loginResult.postValue(user)")
            _loginResult.postValue(user)
        }
    }


    private fun callbackCancelled() {
        if (DEBUG_MODE) Log.e("OmniSDK=> $tag", "callbackCancelled() called")
        accountApiCallback?.let {
            if (DEBUG_MODE) Log.e("OmniSDK=> $tag", "calling accountApiCallback.onCancel()")
            it.onCancel()
            onCleared()
        } ?: _error.postValue(ResponseCode.cancelled)
    }


    /**
     * The callback receives both errors. LiveData observers see only one, with channelError
     * preferred; for example, a channel failure (-3,"denied") posts (-3,"denied") rather than
     * loginFailed.
     */
    private fun callbackError(sdkError: Pair<Int, String>, channelError: Pair<Int, String>? = null) {
        if (DEBUG_MODE) Log.e("OmniSDK=> $tag", "callbackError(...) called , [ $sdkError , $channelError ]")
        accountApiCallback?.let {
            if (DEBUG_MODE) Log.e("OmniSDK=> $tag", "calling accountApiCallback.onError(sdkError, channelError)")
            it.onError(sdkError, channelError)
            onCleared()
        } ?: _error.postValue(channelError ?: sdkError)
    }

    /**
     * The result is forwarded only when the last chosen handler implements IActivityLifeCycle;
     * otherwise it is dropped.
     */
    fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        (thirdPartyAccountHandler as? IActivityLifeCycle)?.onActivityResult(activity, requestCode, resultCode, data)
    }

}
