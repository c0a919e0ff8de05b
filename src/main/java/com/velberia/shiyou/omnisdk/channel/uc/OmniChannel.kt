/*
 * Connects the UC game SDK to the Channel contract. Each override forwards a request to
 * UCGameSdk.defaultSdk(), mostly inside a MainScope coroutine, and the results come back later
 * through the annotated handlers of eventReceiver, which relay them onto OmniBus. onCreate must
 * run first: it registers that receiver, starts SDK initialisation and caches the activity that
 * submitGameRoleData and setUserInfo later need. Fields link each request to its later event: pay
 * sets currentOrder, login and account switches set ucSid, and onExit sets exitCallback.
 * Exceptions thrown by the init, login, logout and pay calls are caught and posted to the bus as
 * failures.
 */
package com.velberia.shiyou.omnisdk.channel.uc

import android.app.Activity
import android.os.Bundle

import cn.gundam.sdk.shell.even.SDKEventReceiver
import cn.gundam.sdk.shell.even.Subscribe
import cn.gundam.sdk.shell.exception.AliLackActivityException
import cn.gundam.sdk.shell.exception.AliNotInitException
import cn.gundam.sdk.shell.open.OrderInfo
import cn.gundam.sdk.shell.open.ParamInfo
import cn.gundam.sdk.shell.param.SDKParams
import cn.uc.gamesdk.UCGameSdk

import com.velberia.shiyou.omnisdk.basic.ApplicationContextProvider
import com.velberia.shiyou.omnisdk.basic.LogUtils
import com.velberia.shiyou.omnisdk.basic.build.DEBUG_MODE
import com.velberia.shiyou.omnisdk.basic.toJson
import com.velberia.shiyou.omnisdk.basic.toMap
import com.velberia.shiyou.omnisdk.basic.toChannelAccountUid
import com.velberia.shiyou.omnisdk.basic.toSafeLong
import com.velberia.shiyou.omnisdk.core.bus.OmniBus
import com.velberia.shiyou.omnisdk.core.bus.entity.AccountResult
import com.velberia.shiyou.omnisdk.core.bus.entity.postAccountChannelFailure
import com.velberia.shiyou.omnisdk.core.bus.entity.postAccountChannelLogout
import com.velberia.shiyou.omnisdk.core.bus.entity.postAccountChannelSuccess
import com.velberia.shiyou.omnisdk.core.bus.entity.postInitFailure
import com.velberia.shiyou.omnisdk.core.bus.entity.postInitSuccessWithDelay
import com.velberia.shiyou.omnisdk.core.bus.entity.postPayProjectFailure
import com.velberia.shiyou.omnisdk.core.bus.entity.postPayProjectSuccess
import com.velberia.shiyou.omnisdk.core.callback.inner.ExitCallback
import com.velberia.shiyou.omnisdk.core.channel.Channel
import com.velberia.shiyou.omnisdk.core.config.ChannelFunctionName
import com.velberia.shiyou.omnisdk.core.config.OmniResponseCode
import com.velberia.shiyou.omnisdk.core.db.paySuccessUpdateOrderStatus
import com.velberia.shiyou.omnisdk.core.entity.Order
import com.velberia.shiyou.omnisdk.core.entity.Product
import com.velberia.shiyou.omnisdk.core.entity.RoleInfo
import com.velberia.shiyou.omnisdk.core.manager.CoreAccountManager

import java.lang.ref.WeakReference

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class OmniChannel : Channel() {

    internal val tag = "UcChannel# "

    /**
     * Registered in onCreate and unregistered in onDestroy. Each handler only logs and then calls
     * one of this class's methods, so all bus posting happens outside the receiver.
     */
    private val eventReceiver = object : SDKEventReceiver() {

        @Subscribe(event = 1)
        private fun onInitSucc() {
            LogUtils.d(tag, "init succeeded")
            callbackInitSucceeded()
        }

        @Subscribe(event = 2)
        private fun onInitFailed(initErrMsg: String?) {
            LogUtils.e(tag, "init failed, errorMessage = $initErrMsg")
            callbackInitFailed(initError = initErrMsg)
        }

        @Subscribe(event = 4)
        private fun onLoginSucc(sid: String?) {
            LogUtils.d(tag, "login succeeded")
            callbackLoginSucceeded(sid)
        }

        @Subscribe(event = 5)
        private fun onLoginFailed(msg: String?) {
            LogUtils.e(tag, "login failed, errorMessage = $msg")
            callbackLoginFailed(msg)
        }

        @Subscribe(event = 13)
        private fun onLogoutSucc() {
            LogUtils.d(tag, "onLogoutSucc() called")
            callbackLogoutSucceeded()
        }

        @Subscribe(event = 14)
        private fun onLogoutFailed() {
            LogUtils.e(tag, "onLogoutFailed() called")
            callbackLogoutFailed()
        }

        // An account switch from the UC side posts a channel logout; the sid passed here is kept
        // for setUserInfo to answer the switch with.
        @Subscribe(event = 23)
        private fun onAccountSwitchRequest(sid: String?) {
            LogUtils.d(tag, "switch account request")
            // A null sid is stored as an empty string, and setUserInfo then sends that empty
            // value.
            ucSid = sid.orEmpty()
            OmniBus.postAccountChannelLogout()
        }

        @Subscribe(event = 7)
        private fun onCreateOrderSucc(orderInfo: OrderInfo?) {
            LogUtils.d(tag, "onCreateOrderSucc(...) called, orderId = ${orderInfo?.orderId}")
            // Payment success is reported from this order event. callbackPaySucceeded drops it
            // when pay has not set currentOrder.
            callbackPaySucceeded(orderInfo)
        }

        @Subscribe(event = 8)
        private fun onPayUserExit(orderInfo: OrderInfo?) {
            val orderId = orderInfo?.orderId.orEmpty()
            val orderAmount = orderInfo?.orderAmount ?: ""
            LogUtils.d(tag, "onPayUserExit(...) called, [ $orderId , $orderAmount ]")
            // Leaving the pay screen is not posted as a cancellation. It becomes a failure with
            // payUnKnown as both the SDK and channel result, attached to the pending order.
            callbackPayFinished()
        }

        @Subscribe(event = 15)
        private fun onExitSucc() {
            LogUtils.d(tag, "onExitSucc(...) called")
            callbackExitResult(true)
        }

        @Subscribe(event = 16)
        private fun onExitCancelled() {
            LogUtils.d(tag, "onExitCancelled(...) called")
            // A cancelled exit only clears the stored callback and never invokes it.
            callbackExitResult(false)
        }
    }

    /**
     * Held weakly so the channel does not keep a finished activity alive. It is null after
     * onDestroy, which makes role submission and setUserInfo do nothing.
     */
    private var cachedCurrentActivity: WeakReference<Activity>? = null

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        LogUtils.d(tag, "onCreate(...) called")
        // onCreate may run again with a new activity; only the latest one is kept.
        cachedCurrentActivity?.clear()
        cachedCurrentActivity = WeakReference(activity)
        MainScope().launch {
            val ucGameSdk = getUcGameSdk()
            // The receiver is registered before initSdk is called, so the init success and failure
            // events have a handler when they arrive.
            ucGameSdk.registerSDKEventReceiver(eventReceiver)
            initUcSdk(activity)
        }
    }

    override fun onDestroy(activity: Activity) {
        super.onDestroy(activity)
        LogUtils.d(tag, "onDestroy(...) called")
        // Stops events reaching this channel once its activity is gone; a later onCreate registers
        // the receiver again.
        getUcGameSdk().unregisterSDKEventReceiver(eventReceiver)
        cachedCurrentActivity?.clear()
        cachedCurrentActivity = null
    }

    /**
     * Every SDK call in this class goes through this accessor, so register, unregister and the
     * other calls all target the same defaultSdk() result.
     */
    internal fun getUcGameSdk(): UCGameSdk = UCGameSdk.defaultSdk()

    private fun initUcSdk(activity: Activity) {
        try {
            LogUtils.d(tag, "initUcSdk(...) called")
            val gameParamInfo = ParamInfo().apply {
                gameId = ucGameId
                orientation = ucGameOrientation
            }
            getUcGameSdk().initSdk(activity, SDKParams().apply {
                put("gameParams", gameParamInfo)
                put("game_had_request_permission", false)
            })
        } catch (e: Exception) {
            if (DEBUG_MODE) e.printStackTrace()
            LogUtils.e(tag, "Init Exception = $e")
            callbackInitFailed(initError = e.toString())
        }
    }

    private fun callbackInitSucceeded() {
        LogUtils.d(tag, "callbackInitSucceeded(...) called")
        OmniBus.postInitSuccessWithDelay()
    }

    private fun callbackInitFailed(initError: String?) {
        LogUtils.e(tag, "callbackInitFailed(...) called, initError = $initError")
        // A null message falls back to the text half of OmniResponseCode.unknownError.
        OmniBus.postInitFailure(msg = initError ?: OmniResponseCode.unknownError.second)
    }

    override fun login(activity: Activity, loginParam: Map<String, String>) {
        LogUtils.d(tag, "login(...) called")
        MainScope().launch {
            try {
                // The login result is not returned here; it arrives later as a success or failure
                // event on eventReceiver.
                getUcGameSdk().login(activity, null)
            } catch (e: Exception) {
                if (DEBUG_MODE) e.printStackTrace()
                LogUtils.e(tag, "Login Exception = $e")
                // localizedMessage can be null, so the failure may carry an empty message.
                callbackLoginFailed(e.localizedMessage.orEmpty())
            }
        }
    }

    private fun callbackLoginSucceeded(token: String?) {
        // The sid is kept as well as posted, because setUserInfo sends it back when answering an
        // account switch.
        ucSid = token.orEmpty()
        OmniBus.postAccountChannelSuccess(
            type = AccountResult.Type.LOGIN,
            loginData = mapOf("auth_token" to ucSid)
        )
    }

    private fun callbackLoginFailed(errorMessage: String?) {
        OmniBus.postAccountChannelFailure(
            type = AccountResult.Type.LOGIN,
            channelResult = OmniResponseCode.loginFailed.first to errorMessage.orEmpty()
        )
    }

    override fun logout(activity: Activity) {
        LogUtils.d(tag, "logout(...) called")
        MainScope().launch {
            try {
                getUcGameSdk().logout(activity, null)
            } catch (e: Exception) {
                if (DEBUG_MODE) e.printStackTrace()
                LogUtils.e(tag, "Logout Exception = $e")
                // The logout failure event calls this with no argument, so its message defaults to
                // an empty string; here the exception text is passed instead.
                callbackLogoutFailed(e.localizedMessage.orEmpty())
            }
        }
    }

    private fun callbackLogoutSucceeded() {
        OmniBus.postAccountChannelSuccess(type = AccountResult.Type.LOGOUT)
    }

    private fun callbackLogoutFailed(errorMessage: String? = "") {
        OmniBus.postAccountChannelFailure(
            type = AccountResult.Type.LOGOUT,
            channelResult = OmniResponseCode.logoutFailed.first to errorMessage.orEmpty()
        )
    }

    override fun pay(activity: Activity, product: Product, order: Order) {
        LogUtils.d(tag, "pay(...) called, [ product = $product , order = $order ]")
        // Set before the coroutine starts so that the later pay events find this order. A later
        // pay replaces it, and nothing in this class resets it to null.
        currentOrder = order
        MainScope().launch {
            try {
                // If the order's extJson does not parse to a map, an empty map is used so the
                // lookups below still run.
                val channelExtInfo = order.extJson.toMap() ?: emptyMap()
                val accountId = channelExtInfo["channelUid"].toString().toChannelAccountUid()
                val sign = channelExtInfo["nonceStr"].toString()
                getUcGameSdk().pay(activity, SDKParams().apply {
                    put("amount", product.payAmount.toString())
                    // Our order id is sent as cpOrderId and comes back under that key in the
                    // notify JSON built in callbackPaySucceeded.
                    put("cpOrderId", order.orderId)
                    put("accountId", accountId)
                    put("signType", "MD5")
                    put("sign", sign)
                })
            } catch (e: Exception) {
                if (DEBUG_MODE) e.printStackTrace()
                LogUtils.e(tag, "Pay Exception = $e")
                // Both results carry the payFailed code; only the channel result includes the
                // exception's message.
                callbackPayFailed(
                    sdkResult = OmniResponseCode.payFailed,
                    channelResult = OmniResponseCode.payFailed.first to e.localizedMessage.orEmpty()
                )
            }
        }
    }

    /**
     * Builds a JSON object with accountId and amount, for example {"accountId": …, "amount":
     * "600"} for a payAmount of 600. accountId is empty when CoreAccountManager has no user or the
     * user has no authUserId.
     */
    override fun getChannelPayExtInfo(product: Product): String {
        val channelPayExtInfo = mutableMapOf<String, String>()
            .apply {
                put(
                    "accountId",
                    CoreAccountManager.instance.user?.authUserId?.toChannelAccountUid().orEmpty()
                )
                put("amount", product.payAmount.toString())
            }
        return channelPayExtInfo.toJson()
    }

    private var currentOrder: Order? = null

    private fun callbackPayFinished() {
        OmniBus.postPayProjectFailure(
            sdkCodeMsg = OmniResponseCode.payUnKnown,
            channelCodeMsg = OmniResponseCode.payUnKnown,
            order = currentOrder
        )
    }

    /**
     * The UC order becomes the trade's notify data, which the SDK sends on to its server before
     * the game hears of the success.
     */
    private fun callbackPaySucceeded(orderInfo: OrderInfo?) {
        // Without a pending order there is nothing to update, so the event is ignored.
        val order = currentOrder ?: return
        val notifyJson = mapOf("cpOrderId" to order.orderId, "orderId" to orderInfo?.orderId, "orderAmount" to orderInfo?.orderAmount).toJson()
        MainScope().launch {
            // join() waits until the stored order status has been updated before success is
            // posted, so listeners never see the success before that update finishes.
            paySuccessUpdateOrderStatus(ApplicationContextProvider.autoContext!!, order.orderId, notifyJson).join()
            OmniBus.postPayProjectSuccess(OmniResponseCode.success, order, verifyService = true)
        }
    }

    internal fun callbackPayFailed(
        sdkResult: Pair<Int, String>,
        channelResult: Pair<Int, String>
    ) {
        OmniBus.postPayProjectFailure(sdkResult, channelResult, order = currentOrder)
    }

    override fun onCreateRole(roleInfo: RoleInfo) {
        // Role creation, entering the game and levelling up all submit the same role fields
        // through one path.
        submitGameRoleData(roleInfo)
    }

    override fun onEnterGame(roleInfo: RoleInfo) {
        submitGameRoleData(roleInfo)
    }

    override fun onRoleLevelUp(roleInfo: RoleInfo) {
        submitGameRoleData(roleInfo)
    }

    private fun submitGameRoleData(roleInfo: RoleInfo) {
        LogUtils.d(tag, "submitGameRoleData(...) called")
        // With no cached activity, for example after onDestroy, the role data is silently not
        // sent.
        cachedCurrentActivity?.get()?.let { activity ->
            try {
                LogUtils.d(tag, "submitGameRoleData: $roleInfo")
                getUcGameSdk().submitRoleData(activity, SDKParams().apply {
                    put("roleId", roleInfo.roleId)
                    put("roleName", roleInfo.roleName)
                    // The level and creation time are converted with toSafeLong, passing 1 for the
                    // level and 0 for the creation time.
                    put("roleLevel", roleInfo.roleLevel.toSafeLong(1))
                    put("roleCTime", roleInfo.roleCreateTime.toSafeLong(0))
                    put("zoneId", roleInfo.zoneId)
                    put("zoneName", roleInfo.zoneName)
                })
            } catch (e: Exception) {
                // Submission errors are swallowed: nothing is logged outside debug mode and
                // nothing is posted to the bus.
                if (DEBUG_MODE) e.printStackTrace()
            }
        }
    }

    @Volatile
    private var exitCallback: ExitCallback? = null

    override fun onExit(activity: Activity, callback: ExitCallback) {
        LogUtils.d(tag, "onExit(...) called")
        MainScope().launch {
            // Stored before exit() is called so that the exit event, which may arrive at any time
            // after the call, finds the callback.
            exitCallback = callback
            try {
                getUcGameSdk().exit(activity, null)
            } catch (e: Exception) {
                if (DEBUG_MODE) e.printStackTrace()
                LogUtils.e(tag, "Exit Exception = $e")
                // A failing exit call is treated as a confirmed exit, so the game's callback still
                // receives true.
                callbackExitResult(true)
            }
        }
    }

    private fun callbackExitResult(succeeded: Boolean) {
        // Only a confirmed exit invokes the callback. The field is cleared in both cases, so one
        // request is answered at most once and a stray second event does nothing.
        if (succeeded) exitCallback?.onExit(true)
        exitCallback = null
    }

    override fun isSupported(functionName: String): Boolean {
        // Only SINGLETON_LOGIN and SINGLETON_PAY report true; every other function name reports
        // false.
        return functionName == ChannelFunctionName.SINGLETON_LOGIN.name ||
            functionName == ChannelFunctionName.SINGLETON_PAY.name
    }

    override fun isMethodSupported(methodName: String): Boolean {
        // setUserInfo is the only method name this channel accepts.
        return methodName == "setUserInfo"
    }

    /**
     * Shared between login, the account-switch event and setUserInfo. It stays empty until one of
     * the first two supplies a sid.
     */
    private var ucSid: String = ""

    /**
     * Answers an account switch with the sid saved from the UC event. Success is true only for a
     * non-empty userId: "uc__123" sends account_id "123" with success true, while "" sends an
     * empty account_id with success false.
     */
    fun setUserInfo(userId: String) {
        LogUtils.d(tag, "setUserInfo: $userId")
        MainScope().launch {
            // Without a live activity the switch goes unanswered.
            val activity = cachedCurrentActivity?.get() ?: return@launch
            try {
                val success = userId.isNotEmpty()
                // The channel uid carries a "uc__" prefix that the UC SDK does not expect
                val accountId = userId.replace("uc__", "")
                getUcGameSdk().switchAccountCallback(activity, SDKParams().apply {
                    put("account_id", accountId)
                    put("sid", ucSid)
                    put("success", success)
                })
                LogUtils.d(tag, "switchAccount success, uid = $ucSid, account_id = $accountId, success = $success")
            } catch (e: AliNotInitException) {
                LogUtils.e(tag, "switchAccount AliNotInitException = $e")
            } catch (e: AliLackActivityException) {
                LogUtils.e(tag, "switchAccount AliLackActivityException = $e")
            } catch (e: Exception) {
                LogUtils.e(tag, "switchAccount Exception = $e")
            }
        }
    }
}
