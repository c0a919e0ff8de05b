/*
 * Publishes account events through extension functions on OmniBus, each of which wraps its
 * arguments and passes them to the private postEvent. postEvent looks up a channel by its
 * AccountEventType name in EventManager and posts only when one exists; otherwise the event is
 * dropped and only a debug log records it. Payload types differ per event: some send a bare
 * AccountResult.Type, Boolean or String, others a full AccountResult. Subscribers must read each
 * channel with the matching type.
 */
package com.velberia.shiyou.omnisdk.core.bus.entity

import android.util.Log
import com.velberia.shiyou.omnisdk.basic.build.DEBUG_MODE
import com.velberia.shiyou.omnisdk.core.bus.OmniBus
import com.velberia.shiyou.omnisdk.core.bus.inline.EventManager
import com.velberia.shiyou.omnisdk.core.config.OmniResponseCode
import com.velberia.shiyou.omnisdk.core.entity.User

/**
 * 账号相关事件总线
 */

/**
 * 按事件名取出事件通道并立即发送数据，调试模式下输出发送结果
 */
private inline fun <reified T : Any> postEvent(event: String, data: T) {
    // A null result means no channel is registered under this name, so the data is not delivered.
    val wrapper = EventManager.get(event)
    // T is the type argument given at the call site, so the log shows the declared payload class.
    val logMessage = "event=$wrapper, data=$data (${T::class.java.name}), delay=0L"
    if (wrapper == null) {
        if (DEBUG_MODE) {
            Log.d("OmniSDK=> FlowBusTag", "post fail, logMessage: $logMessage")
        }
    } else {
        if (DEBUG_MODE) {
            Log.d("OmniSDK=> FlowBusTag", "post success, logMessage: $logMessage")
        }
        // 0L matches the delay=0L shown in the log text.
        wrapper.post(data, 0L)
    }
}

fun OmniBus.postAccountApiSuccess(type: AccountResult.Type) {
    postEvent<AccountResult.Type>(AccountEventType.ApiSuccess, type)
}

/**
 * API failures carry both the SDK's and the channel's code-and-message pairs.
 */
fun OmniBus.postAccountApiFailure(type: AccountResult.Type, sdkResult: Pair<Int, String>, channelResult: Pair<Int, String>) {
    postEvent<AccountResult>(AccountEventType.ApiFailure, AccountResult(type = type, sdkResult = sdkResult, channelResult = channelResult))
}

fun OmniBus.postAccountApiKickedOutSuccess(forceLogout: Boolean) {
    postEvent<Boolean>(AccountEventType.ApiKickedOutSuccess, forceLogout)
}

fun OmniBus.postAccountProjectSuccess(type : AccountResult.Type, user : User? = null) {
    postEvent<AccountResult>(AccountEventType.ProjectSuccess, AccountResult(type = type, user = user))
}

fun OmniBus.postAccountProjectFailure(type : AccountResult.Type, sdkResult: Pair<Int, String>, channelResult: Pair<Int, String>?) {
    // A null channelResult becomes OmniResponseCode.unspecified, so the posted AccountResult
    // always holds a pair.
    postEvent<AccountResult>(AccountEventType.ProjectFailure, AccountResult(type = type, sdkResult = sdkResult, channelResult = channelResult ?: OmniResponseCode.unspecified))
}

fun OmniBus.postAccountProjectCancel(type: AccountResult.Type) {
    postEvent<AccountResult.Type>(AccountEventType.ProjectCancel, type)
}

fun OmniBus.postAccountProjectChannelLogout(forceLogout : Boolean) {
    postEvent<Boolean>(AccountEventType.ProjectChannelLogout, forceLogout)
}

/**
 * Both maps default to empty, so a login-only success still carries an empty bind map.
 */
fun OmniBus.postAccountChannelSuccess(type: AccountResult.Type, loginData: Map<String, Any> = emptyMap(), bindData: Map<String, Any> = emptyMap()) {
    postEvent<AccountResult>(AccountEventType.ChannelSuccess, AccountResult(type = type, channelLoginData = loginData, channelBindData = bindData))
}

fun OmniBus.postAccountChannelFailure(type: AccountResult.Type, channelResult: Pair<Int, String> = OmniResponseCode.unspecified) {
    postEvent<AccountResult>(AccountEventType.ChannelFailure, AccountResult(type = type, channelResult = channelResult))
}

fun OmniBus.postAccountChannelCancel(type : AccountResult.Type) {
    postEvent<AccountResult.Type>(AccountEventType.ChannelCancel, type)
}

fun OmniBus.postAccountChannelLogout(forceLogout : Boolean = false) {
    postEvent<Boolean>(AccountEventType.ChannelLogout, forceLogout)
}

/**
 * The token defaults to an empty string when none is supplied.
 */
fun OmniBus.postAccountChannelSwitch(token: String = "") {
    postEvent<String>(AccountEventType.ChannelSwitch, token)
}
