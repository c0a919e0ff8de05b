/*
 * Logs out a user along one of two paths. Guest accounts go straight to the server logout in the
 * model. Other types resolve an IAccount, either the channel or the account plugin mapped through
 * ConfigUtil, and call its logout. onChannelLogoutSuccess then continues with the same server
 * logout, while failure or cancel ends the flow. A successful server logout removes the user from
 * UserDb and clears the cached user. Each outcome reaches accountApiCallback exactly once through
 * the three feedback methods, and each of them then calls onCleared.
 */
package com.velberia.shiyou.omnisdk.plugin.account.vm

import android.app.Activity
import android.util.Log
import com.velberia.shiyou.omnisdk.basic.build.DEBUG_MODE
import com.velberia.shiyou.omnisdk.core.channel.ChannelManager
import com.velberia.shiyou.omnisdk.core.config.OmniResponseCode
import com.velberia.shiyou.omnisdk.core.entity.User
import com.velberia.shiyou.omnisdk.core.interfaces.IAccount
import com.velberia.shiyou.omnisdk.core.plugin.PluginManager
import com.velberia.shiyou.omnisdk.plugin.account.AccountApi
import com.velberia.shiyou.omnisdk.plugin.account.AccountApiCallback
import com.velberia.shiyou.omnisdk.plugin.account.OmniLoginType
import com.velberia.shiyou.omnisdk.plugin.account.isChannelAccountType
import com.velberia.shiyou.omnisdk.plugin.account.model.LogoutModel
import com.velberia.shiyou.omnisdk.plugin.account.utils.ConfigUtil
import com.velberia.shiyou.omnisdk.plugin.account.utils.UserDb
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class LogoutViewModel(private val model: LogoutModel,
                      coroutineScope: CoroutineScope,
                      private val accountApiCallback: AccountApiCallback<Unit>
) : BaseViewModel(coroutineScope) {

    /**
     * Written on the caller's thread and read inside the coroutine and the channel overrides.
     * Reading it before logout(activity, user) has run throws
     * UninitializedPropertyAccessException.
     */
    @Volatile
    private lateinit var loggedInUser: User

    fun logout(activity: Activity, user: User) {
        loggedInUser = user
        val accountTypeId = loggedInUser.type
        if (DEBUG_MODE) {
            Log.d("OmniSDK=> $tag", "logout account: $accountTypeId")
        }
        // account type 1 is logged out with the SDK server
        if (accountTypeId == OmniLoginType.GUEST) {
            logout()
        } else {
            val channel: IAccount? = if (accountTypeId.isChannelAccountType()) {
                ChannelManager.instance.channel as IAccount?
            } else {
                // An account type missing from the map falls back to the empty module name, and
                // the plugin lookup then yields null unless a plugin is registered under that
                // name.
                val moduleName = ConfigUtil.accountTypeIdAndModuleNameMap[accountTypeId] ?: ""
                PluginManager.instance.accountPlugins[moduleName]?.second as IAccount?
            }
            // The elvis branch reports unknownError only when no IAccount was resolved.
            channel?.logout(activity)
                ?: callbackError(OmniResponseCode.unknownError)
        }
    }

    /**
     * The stored user is deleted only after the server returns code 0. A null result reports
     * networkError, and a nonzero code reports logoutFailed, leaving the local user in place.
     */
    private fun logout() {
        if (DEBUG_MODE) {
            Log.d("OmniSDK=> $tag", "start to logout with sdk server")
        }
        job = (coroutineScope.launch {
            val result = model.logout(loggedInUser)
            when {
                result == null -> callbackError(OmniResponseCode.networkError)
                result.code != 0 -> callbackError(OmniResponseCode.logoutFailed)
                else -> {
                    // The local record and the cached user are cleared before callbackSucceeded,
                    // so the caller already sees the logged-out state inside onSuccess.
                    UserDb().deleteUser(loggedInUser)
                    AccountApi.instance.cacheLoggedInUser = null
                    if (DEBUG_MODE) {
                        Log.d("OmniSDK=> $tag", "logout successfully")
                    }
                    callbackSucceeded()
                }
            }
        })
    }

    // region Overrides

    override fun onChannelLogoutSuccess() {
        if (DEBUG_MODE) {
            Log.d("OmniSDK=> $tag", "onChannelLogoutSuccess(...) called")
        }
        // A channel logout alone does not count as success, because the server logout must also
        // succeed.
        logout()
    }

    override fun onChannelLogoutFailure(failureResult: Pair<Int, String>) {
        if (DEBUG_MODE) {
            Log.e("OmniSDK=> $tag", "onChannelLogoutFailure(...) called")
        }
        // Both the SDK's own code and the channel's pair are passed, so the caller can see why the
        // channel failed.
        callbackError(OmniResponseCode.logoutFailed, failureResult)
    }

    override fun onChannelLogoutCancel() {
        if (DEBUG_MODE) {
            Log.e("OmniSDK=> $tag", "onChannelLogoutCancel(...) called")
        }
        callbackCancelled()
    }

    // endregion

    // region Feedback to caller

    private fun callbackSucceeded() {
        // Each of these three methods notifies accountApiCallback before onCleared, so the caller
        // is told before the view model is cleared.
        if (DEBUG_MODE) {
            Log.d("OmniSDK=> $tag", "callbackSucceeded(...) called")
        }
        accountApiCallback.onSuccess(Unit)
        onCleared()
    }

    private fun callbackCancelled() {
        if (DEBUG_MODE) {
            Log.e("OmniSDK=> $tag", "callbackCancelled() called")
        }
        accountApiCallback.onCancel()
        onCleared()
    }

    /**
     * channelError stays null for failures on the SDK side, such as a network error or an
     * unresolved account.
     */
    private fun callbackError(sdkError: Pair<Int, String>, channelError: Pair<Int, String>? = null) {
        if (DEBUG_MODE) {
            Log.e("OmniSDK=> $tag", "callbackError(...) called , [ $sdkError , $channelError ]")
        }
        accountApiCallback.onError(sdkError, channelError)
        onCleared()
    }

    // endregion
}
