/*
 * Binds a channel or plugin account to the SDK user who is already logged in.
 * bindWithThirdPartyAccount starts the handler's login or bind flow, and the result comes back
 * through the inherited bus hooks. handleThirdPartyAccountResult then tags the maps and launches a
 * coroutine that asks model to link the account with the cached uid and token. Each outcome goes
 * to accountApiCallback when one was given, followed by onCleared; otherwise it goes to the error
 * and bindResult LiveData. Activity results must be forwarded through onActivityResult for
 * handlers that rely on them.
 */
package com.velberia.shiyou.omnisdk.plugin.account.vm

import android.app.Activity
import android.content.Intent
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.velberia.shiyou.omnisdk.basic.build.DEBUG_MODE
import com.velberia.shiyou.omnisdk.core.channel.ChannelManager
import com.velberia.shiyou.omnisdk.core.config.OmniResponseCode
import com.velberia.shiyou.omnisdk.core.entity.LoginResultNew
import com.velberia.shiyou.omnisdk.core.entity.SGResult
import com.velberia.shiyou.omnisdk.core.entity.User
import com.velberia.shiyou.omnisdk.core.interfaces.IAccount
import com.velberia.shiyou.omnisdk.core.interfaces.IActivityLifeCycle
import com.velberia.shiyou.omnisdk.core.plugin.PluginManager
import com.velberia.shiyou.omnisdk.plugin.account.AccountApi
import com.velberia.shiyou.omnisdk.plugin.account.AccountApiCallback
import com.velberia.shiyou.omnisdk.plugin.account.ResponseCode
import com.velberia.shiyou.omnisdk.plugin.account.event.EventReport
import com.velberia.shiyou.omnisdk.plugin.account.isChannelAccountType
import com.velberia.shiyou.omnisdk.plugin.account.getProviderValue
import com.velberia.shiyou.omnisdk.plugin.account.toChannelBindUser
import com.velberia.shiyou.omnisdk.plugin.account.model.BindEntryModel
import com.velberia.shiyou.omnisdk.plugin.account.utils.ConfigUtil
import com.velberia.shiyou.omnisdk.plugin.account.utils.buildChannelUserWithLoginResultNew
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class BindEntryViewModel(
    private val model: BindEntryModel,
    coroutineScope: CoroutineScope,
    private val accountApiCallback: AccountApiCallback<User>? = null
) : BaseViewModel(coroutineScope) {

    /**
     * Set at the start of each bind; it picks the handler and supplies the provider or app_type
     * value added to the result maps.
     */
    private var accountType: Int = 0
    private var thirdPartyAccountHandler: IAccount? = null

    // LiveData is only set up when results are not delivered through a callback
    private lateinit var _error: MutableLiveData<Pair<Int, String>>
    /**
     * Without a callback these hold values; with one they stay uninitialised, and reading error or
     * bindResult then throws UninitializedPropertyAccessException.
     */
    private lateinit var _bindResult: MutableLiveData<User>

    val error: LiveData<Pair<Int, String>>
        get() = _error
    val bindResult: LiveData<User>
        get() = _bindResult

    /**
     * Captured when the bind starts, not when the link request is sent.
     */
    private var sdkLongUid: String = ""
    private var bindUserMap: Map<String, Any> = mapOf()
    private var loginUserMap: Map<String, Any> = mapOf()

    init {
        if (accountApiCallback == null) {
            _error = MutableLiveData()
            _bindResult = MutableLiveData()
        }
    }

    /**
     * Channel account types run the channel's login, whose result arrives in
     * onChannelLoginSuccess. Other types look up the plugin by accountModuleName and call
     * bindAccount, whose result arrives in onChannelBindSuccess. A missing handler reports
     * unknownError at once.
     */
    fun bindWithThirdPartyAccount(activity: Activity, type: Int, accountModuleName: String) {
        accountType = type
        sdkLongUid = AccountApi.instance.cacheLongUid
        if (accountType.isChannelAccountType()) {
            thirdPartyAccountHandler = ChannelManager.instance.channel as IAccount?
            thirdPartyAccountHandler?.run {
                login(activity, mapOf())
            } ?: callbackError(OmniResponseCode.unknownError)
        } else {
            thirdPartyAccountHandler =
                PluginManager.instance.accountPlugins[accountModuleName]?.second as IAccount?
            thirdPartyAccountHandler?.run {
                bindAccount(activity, mapOf())
            } ?: callbackError(OmniResponseCode.unknownError)
        }
    }

    override fun onChannelBindSuccess(bindMapData: Map<String, Any>, loginMapData: Map<String, Any>) {
        if (DEBUG_MODE) {
            Log.d("OmniSDK=> $tag", "onChannelBindSuccess : [ $bindMapData , $loginMapData ]")
        }
        handleThirdPartyAccountResult(bindMapData, loginMapData)
    }

    override fun onChannelBindFailure(failureResult: Pair<Int, String>) {
        callbackError(OmniResponseCode.bindFailed, failureResult)
    }

    override fun onChannelBindCancel() {
        callbackCancelled()
    }

    override fun onChannelLoginSuccess(loginMapData: Map<String, Any>) {
        if (DEBUG_MODE) {
            Log.d("OmniSDK=> $tag", "onChannelLoginSuccess : $loginMapData")
        }
        // A channel login yields only login data, so the bind map is derived from it with
        // toChannelBindUser.
        handleThirdPartyAccountResult(loginMapData.toChannelBindUser(), loginMapData)
    }

    override fun onChannelLoginFailure(failureResult: Pair<Int, String>) {
        callbackError(OmniResponseCode.bindFailed, failureResult)
    }

    override fun onChannelLoginCancel() {
        callbackCancelled()
    }

    private fun handleThirdPartyAccountResult(bindUser: Map<String, Any>, loginUser: Map<String, Any>) {
        if (DEBUG_MODE) {
            Log.d("OmniSDK=> $tag", "accountType = $accountType")
        }
        // Map plus pair replaces any existing key, so an incoming "provider" entry is overwritten.
        // The login map gets app_type on the CN platform and provider elsewhere.
        bindUserMap = bindUser + ("provider" to getProviderValue(accountType))
        loginUserMap = if (ConfigUtil.isCnPlatform) {
            loginUser + ("app_type" to accountType)
        } else {
            loginUser + ("provider" to getProviderValue(accountType))
        }
        if (DEBUG_MODE) {
            Log.d("OmniSDK=> $tag", "bindUserMap = $bindUserMap")
        }
        if (DEBUG_MODE) {
            Log.d("OmniSDK=> $tag", "loginUserMap = $loginUserMap")
        }
        // Stored in job so cancelOperation can stop the link request.
        job = coroutineScope.launch {
            // The token is read inside the coroutine, and the !! requires a logged-in user to be
            // cached at that moment.
            val tokenId = AccountApi.instance.cacheLoggedInUser!!.tokenId
            val bindResult = model.bindWithThirdPartyAccount(sdkLongUid, tokenId, bindUserMap)
            handleBindResult(bindResult)
        }
    }

    /**
     * A null result is reported as networkError with its own message and tracked as an event. Code
     * 0 succeeds. Any other code is passed on as the SDK error with the server's reason and no
     * channel error.
     */
    private fun handleBindResult(result: SGResult<LoginResultNew>?) {
        if (result == null) {
            callbackError(
                ResponseCode.networkError,
                ResponseCode.networkError.first to "request user/link result is null"
            )
            EventReport.trackEvent("Omni Server", "REST API user/link result == null")
        } else {
            if (result.code == 0) {
                // The user is built from loginUserMap, with its provider or app_type tag, merged
                // with the server result; the !! assumes code 0 always carries a result.
                val user = buildChannelUserWithLoginResultNew(loginUserMap.toMutableMap(), result.result!!)
                callbackSucceeded(user)
            } else {
                callbackError(result.code to result.reason)
                EventReport.trackEvent("Omni Server", "REST API user/link ${result.reason}")
            }
        }
    }

    private fun callbackSucceeded(user: User) {
        if (DEBUG_MODE) {
            Log.d("OmniSDK=> $tag", "callbackSucceeded(...) called , user = $user")
        }
        if (accountApiCallback != null) {
            if (DEBUG_MODE) {
                Log.d("OmniSDK=> $tag", "calling accountApiCallback.onSuccess(user)")
            }
            accountApiCallback.onSuccess(user)
            // Calling onCleared right after delivery takes the model off the bus, so a later
            // account event cannot reach this callback again.
            onCleared()
        } else {
            _bindResult.postValue(user)
        }
    }

    private fun callbackCancelled() {
        if (DEBUG_MODE) {
            Log.e("OmniSDK=> $tag", "callbackCancelled() called")
        }
        if (accountApiCallback != null) {
            if (DEBUG_MODE) {
                Log.e("OmniSDK=> $tag", "calling accountApiCallback.onCancel()")
            }
            accountApiCallback.onCancel()
            onCleared()
        } else {
            // A cancel is posted on the error LiveData, so observers can tell it apart from
            // failures only by the value of ResponseCode.cancelled.
            _error.postValue(ResponseCode.cancelled)
        }
    }

    private fun callbackError(sdkError: Pair<Int, String>, channelError: Pair<Int, String>? = null) {
        if (DEBUG_MODE) {
            Log.e("OmniSDK=> $tag", "callbackError(...) called , [ $sdkError , $channelError ]")
        }
        if (accountApiCallback != null) {
            if (DEBUG_MODE) {
                Log.e("OmniSDK=> $tag", "calling accountApiCallback.onError(sdkError, channelError)")
            }
            accountApiCallback.onError(sdkError, channelError)
            onCleared()
        } else {
            // The callback receives both errors, but the LiveData receives only one. A channel
            // failure posts the channel's own pair instead of bindFailed, and the SDK error is
            // posted only when there is no channel error.
            _error.postValue(channelError ?: sdkError)
        }
    }

    /**
     * Forwarded only when the current handler implements IActivityLifeCycle; before any bind, or
     * for other handlers, the result is dropped.
     */
    fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        (thirdPartyAccountHandler as? IActivityLifeCycle)?.onActivityResult(activity, requestCode, resultCode, data)
    }

}
