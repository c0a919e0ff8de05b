/*
 * Stand-in for the Seasun Whale analytics SDK (no registry serves it), with only the members that
 * the SDK's whale plug-in calls. It keeps the app id and channel from init, the logged-in account
 * id and the common attributes, and records every call as an event, in order, with its arguments
 * and the attributes in force, writing each to the log; nothing is sent to a server.
 */
package com.seasun.data.client.whalesdk.impl

import android.app.Activity
import android.util.Log
import com.seasun.data.client.whalesdk.FunCodeInfo
import com.seasun.data.client.whalesdk.MissionInfo
import com.seasun.data.client.whalesdk.PayInfo
import com.seasun.data.client.whalesdk.PayResult
import com.seasun.data.client.whalesdk.RoleInfo
import com.seasun.data.client.whalesdk.VirtualCurrencyConsumeInfo
import com.seasun.data.client.whalesdk.VirtualCurrencyGainInfo
import com.seasun.data.client.whalesdk.VirtualCurrencyInfo
import org.json.JSONObject

class WhaleSDK private constructor() {

    /** One recorded call: its name, the account id logged in then, the common attributes and its arguments. */
    data class Event(val name: String, val accountId: String?, val attributes: Map<String, String>, val args: List<Any?>)

    companion object {
        private const val TAG = "WhaleSDK"
        private val sdk = WhaleSDK()

        @JvmStatic
        fun instance() = sdk
    }

    var appId: String? = null
        private set
    var channel: String? = null
        private set
    var accountId: String? = null
        private set
    private val commonAttributes = LinkedHashMap<String, String>()
    private val recorded = ArrayList<Event>()

    /** Events recorded so far, oldest first. */
    val events: List<Event> get() = synchronized(recorded) { recorded.toList() }

    private fun record(name: String, vararg args: Any?) {
        val event = synchronized(recorded) {
            Event(name, accountId, LinkedHashMap(commonAttributes), args.toList()).also { recorded += it }
        }
        Log.i(TAG, "[$appId/$channel] $event")
    }

    fun init(activity: Activity, appId: String, channel: String) {
        this.appId = appId
        this.channel = channel
        record("init", activity.javaClass.name, appId, channel)
    }

    fun onDeviceConnect() = record("onDeviceConnect")
    fun onResume(activity: Activity) = record("onResume", activity.javaClass.name)
    fun onPause(activity: Activity) = record("onPause", activity.javaClass.name)
    fun destroy() = record("destroy")

    fun onInitStart() = record("onInitStart")
    fun onInitSuccess(code: Int, message: String, channelCode: String) = record("onInitSuccess", code, message, channelCode)
    fun onInitFail(code: Int, message: String, channelCode: String) = record("onInitFail", code, message, channelCode)

    fun onLoginSuccess(code: Int, userData: String?) = record("onLoginSuccess", code, userData)
    fun onLoginCancel(code: Int, message: String) = record("onLoginCancel", code, message)
    fun onLoginFail(code: Int, message: String, channelResult: String) = record("onLoginFail", code, message, channelResult)

    fun onAccountLogin(accountId: String?, token: String?) {
        this.accountId = accountId
        record("onAccountLogin", accountId, token)
    }

    fun onAccountLogout() {
        record("onAccountLogout", accountId)
        accountId = null
    }

    fun onLogoutFinish(code: Int, message: String) = record("onLogoutFinish", code, message)

    fun onPay(activity: Activity, payInfo: PayInfo, additionalParams: String?) = record("onPay", payInfo, additionalParams)
    fun onPaySuccess(payInfo: PayInfo, payResult: PayResult) = record("onPaySuccess", payInfo, payResult)
    fun onPayCancel(payInfo: PayInfo, payResult: PayResult) = record("onPayCancel", payInfo, payResult)
    fun onPayFail(payInfo: PayInfo, payResult: PayResult) = record("onPayFail", payInfo, payResult)
    fun onPayFinish(payInfo: PayInfo) = record("onPayFinish", payInfo)

    fun onEvent(eventId: String, eventDesc: String, eventValue: Int, eventBody: JSONObject) =
        record("onEvent", eventId, eventDesc, eventValue, eventBody)

    fun onMissionBegin(missionInfo: MissionInfo) = record("onMissionBegin", missionInfo)
    fun onMissionSuccess(missionInfo: MissionInfo) = record("onMissionSuccess", missionInfo)
    fun onMissionFail(missionInfo: MissionInfo) = record("onMissionFail", missionInfo)

    fun onVirtualCurrencyGainForPurchased(info: VirtualCurrencyInfo) = record("onVirtualCurrencyGainForPurchased", info)
    fun onVirtualCurrencyGain(info: VirtualCurrencyGainInfo) = record("onVirtualCurrencyGain", info)
    fun onVirtualCurrencyConsume(info: VirtualCurrencyConsumeInfo) = record("onVirtualCurrencyConsume", info)

    fun onOpenAnnouncement() = record("onOpenAnnouncement")
    fun onCloseAnnouncement() = record("onCloseAnnouncement")
    fun onNewUserMission() = record("onNewUserMission")
    fun onPrivateFunCodeUse(info: FunCodeInfo) = record("onPrivateFunCodeUse", info)
    fun onPublicFunCodeUse(info: FunCodeInfo) = record("onPublicFunCodeUse", info)

    fun addCommonAttribute(key: String, value: String) {
        synchronized(recorded) { commonAttributes[key] = value }
        record("addCommonAttribute", key, value)
    }

    fun onGameLoadResource() = record("onGameLoadResource")
    fun onGameLoadConfig() = record("onGameLoadConfig")

    fun onRoleRegister(roleInfo: RoleInfo) = record("onRoleRegister", roleInfo)
    fun onRoleLogin(roleInfo: RoleInfo) = record("onRoleLogin", roleInfo)
    fun onRoleLevelUp(roleLevel: String?) = record("onRoleLevelUp", roleLevel)
}
