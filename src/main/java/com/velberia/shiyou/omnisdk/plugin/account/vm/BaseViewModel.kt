/*
 * Subscribes the view model to the account event bus when it is built and unsubscribes it in
 * onCleared. It routes the three bus events, channel_account_success, channel_account_failure and
 * channel_account_cancel, to empty open hooks chosen by AccountResult.Type. Subclasses override
 * only the hooks they need, and types other than LOGIN, SWITCH, BIND and LOGOUT are ignored. The
 * job field holds a coroutine a subclass launches, so cancelOperation can stop it.
 */
package com.velberia.shiyou.omnisdk.plugin.account.vm

import android.util.Log
import androidx.lifecycle.ViewModel
import com.velberia.shiyou.omnisdk.api.bus.annotation.OmniSubscribe
import com.velberia.shiyou.omnisdk.basic.build.DEBUG_MODE
import com.velberia.shiyou.omnisdk.core.bus.entity.AccountResult
import com.velberia.shiyou.omnisdk.plugin.account.bus.AccountBusEventManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

open class BaseViewModel(var coroutineScope: CoroutineScope) : ViewModel() {

    /**
     * Built from the runtime class, so each subclass logs under its own name, for example
     * "BindEntryViewModel# ".
     */
    val tag = "${javaClass.simpleName}# "

    /**
     * Subclasses set this when they launch work on coroutineScope; while it is null,
     * cancelOperation does nothing.
     */
    var job: Job? = null

    init {
        // Runs during base construction, before any subclass initialiser, so the instance joins
        // the bus before subclass fields are set.
        registerEvents()
    }

    private fun registerEvents() {
        if (DEBUG_MODE) {
            Log.d("OmniSDK=> $tag", "AccountBusEventManager.register(...) called")
        }
        AccountBusEventManager.register(this)
    }

    private fun unregisterEvents() {
        if (DEBUG_MODE) {
            Log.d("OmniSDK=> $tag", "AccountBusEventManager.unregister(...) called")
        }
        AccountBusEventManager.unregister(this)
    }

    override fun onCleared() {
        if (DEBUG_MODE) {
            Log.d("OmniSDK=> $tag", "onCleared() called")
        }
        // Unregistering before super.onCleared ends event delivery once the model is cleared;
        // without it the instance would stay registered.
        unregisterEvents()
        super.onCleared()
    }

    /**
     * Login and switch hooks get channelLoginData, the bind hook gets both maps with the bind map
     * first, and the logout hook gets no data.
     */
    @OmniSubscribe(eventType = "channel_account_success")
    fun onSuccess(
        resultType: AccountResult.Type,
        channelLoginData: Map<String, Any>,
        channelBindData: Map<String, Any>
    ) {
        if (DEBUG_MODE) {
            Log.d("OmniSDK=> $tag", "AccountEventType.ChannelSuccess posted($resultType) ]")
        }
        if (DEBUG_MODE) {
            Log.d("OmniSDK=> $tag", "[ $channelLoginData , $channelBindData ]")
        }
        when (resultType) {
            AccountResult.Type.LOGIN -> {
                onChannelLoginSuccess(channelLoginData)
            }
            AccountResult.Type.SWITCH -> {
                onChannelSwitchSuccess(channelLoginData)
            }
            AccountResult.Type.BIND -> {
                onChannelBindSuccess(channelBindData, channelLoginData)
            }
            AccountResult.Type.LOGOUT -> {
                onChannelLogoutSuccess()
            }
            else -> {
            }
        }
    }

    open fun onChannelLoginSuccess(loginMapData: Map<String, Any>) {

    }

    open fun onChannelSwitchSuccess(loginMapData: Map<String, Any>) {

    }

    open fun onChannelBindSuccess(bindMapData: Map<String, Any>, loginMapData: Map<String, Any>) {

    }

    open fun onChannelLogoutSuccess() {

    }

    /**
     * The channel's code and message pair is passed on unchanged to the hook for its type.
     */
    @OmniSubscribe(eventType = "channel_account_failure")
    fun onFailure(
        resultType: AccountResult.Type,
        channelFailureResult: Pair<Int, String>
    ) {
        if (DEBUG_MODE) {
            Log.e("OmniSDK=> $tag", "AccountEventType.ChannelFailure posted($resultType) : $channelFailureResult")
        }
        when (resultType) {
            AccountResult.Type.LOGIN -> {
                onChannelLoginFailure(channelFailureResult)
            }
            AccountResult.Type.SWITCH -> {
                onChannelSwitchFailure(channelFailureResult)
            }
            AccountResult.Type.BIND -> {
                onChannelBindFailure(channelFailureResult)
            }
            AccountResult.Type.LOGOUT -> {
                onChannelLogoutFailure(channelFailureResult)
            }
            else -> {
            }
        }
    }

    open fun onChannelLoginFailure(failureResult: Pair<Int, String>) {

    }

    open fun onChannelSwitchFailure(failureResult: Pair<Int, String>) {

    }

    open fun onChannelBindFailure(failureResult: Pair<Int, String>) {

    }

    open fun onChannelLogoutFailure(failureResult: Pair<Int, String>) {

    }

    /**
     * A cancel event carries only the type, so the cancel hooks take no arguments.
     */
    @OmniSubscribe(eventType = "channel_account_cancel")
    fun onCancel(type: AccountResult.Type) {
        if (DEBUG_MODE) {
            Log.d("OmniSDK=> $tag", "AccountEventType.ChannelCancel posted($type)")
        }
        when (type) {
            AccountResult.Type.LOGIN -> {
                onChannelLoginCancel()
            }
            AccountResult.Type.SWITCH -> {
                onChannelSwitchCancel()
            }
            AccountResult.Type.BIND -> {
                onChannelBindCancel()
            }
            AccountResult.Type.LOGOUT -> {
                onChannelLogoutCancel()
            }
            else -> {
            }
        }
    }

    open fun onChannelLoginCancel() {

    }

    open fun onChannelSwitchCancel() {

    }

    open fun onChannelBindCancel() {

    }

    open fun onChannelLogoutCancel() {

    }

    /**
     * Any Exception or Error thrown while cancelling is caught and only logged in debug builds, so
     * this call never throws to its caller.
     */
    fun cancelOperation() {
        try {
            job?.cancel()
        } catch (e: Exception) {
            if (DEBUG_MODE) {
                e.printStackTrace()
            }
            if (DEBUG_MODE) {
                Log.e("OmniSDK=> $tag", "Exception = $e")
            }
        } catch (e: Error) {
            if (DEBUG_MODE) {
                e.printStackTrace()
            }
            if (DEBUG_MODE) {
                Log.e("OmniSDK=> $tag", "Error = $e")
            }
        }
    }

}
