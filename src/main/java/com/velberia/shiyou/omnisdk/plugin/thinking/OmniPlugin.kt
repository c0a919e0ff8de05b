/*
 * Forwards the host SDK's lifecycle, account, real-name and payment callbacks to ThinkingAnalytics
 * as tracked events. onCreate builds up to two analytics clients, one for omniThinkingAppId and
 * one for thinkingAppId, and every event then goes through tracking, which sends the same JSON to
 * whichever clients are non-null. Each event body starts from a ThinkingEvent template and is
 * extended with error or payment properties. Role info is cached in ThinkingConfig and reset with
 * null on login start and logout success. The trade number saved by onPayStart is added to later
 * channel pay events. Callbacks that arrive before onCreate find both clients null, so their
 * events are not sent.
 */
package com.velberia.shiyou.omnisdk.plugin.thinking

import android.app.Activity
import android.app.Application
import android.os.Bundle

import cn.thinkingdata.android.ThinkingAnalyticsSDK

import com.velberia.shiyou.omnisdk.basic.LogUtils
import com.velberia.shiyou.omnisdk.basic.build.DEBUG_MODE
import com.velberia.shiyou.omnisdk.core.config.OmniResponseCode
import com.velberia.shiyou.omnisdk.core.entity.Order
import com.velberia.shiyou.omnisdk.core.entity.PayInfo
import com.velberia.shiyou.omnisdk.core.entity.Product
import com.velberia.shiyou.omnisdk.core.entity.RoleInfo
import com.velberia.shiyou.omnisdk.core.entity.User
import com.velberia.shiyou.omnisdk.core.plugin.DataPlugin

import org.json.JSONException
import org.json.JSONObject

class OmniPlugin : DataPlugin() {
    companion object {
        /**
         * Set in onCreate from the first client's distinct ID, and never from the game client. It
         * lives in the companion so it can be read without a plugin instance. It stays empty if
         * that client never comes up.
         */
        var mDistinctId = ""
    }

    private val tag = "ThinkingPlugin# "

    /**
     * Both clients are null until onCreate activates them. A client is set back to null if its
     * setup throws.
     */
    private var thinkingInstance: ThinkingAnalyticsSDK? = null
    private var gameThinkingInstance: ThinkingAnalyticsSDK? = null
    /**
     * Taken from the last onPayStart and never cleared here, so it stays set until the next
     * onPayStart replaces it.
     */
    private var mGameTradeNo: String? = null

    /**
     * All login, init, register and real-name events share the single event name sdk_login. The
     * template inside the properties tells them apart.
     */
    private fun trackingLoginEvent(eventProperties: JSONObject) {
        tracking("sdk_login", eventProperties)
    }

    /**
     * All pay events share the event name sdk_pay.
     */
    private fun trackingPayEvent(eventProperties: JSONObject) {
        tracking("sdk_pay", eventProperties)
    }

    /**
     * Both track calls run in one runCatching, so an exception from the first client also skips
     * the second. Any exception is swallowed and printed only in DEBUG_MODE.
     */
    private fun tracking(eventName: String, eventProperties: JSONObject) {
        runCatching {
            LogUtils.d(tag, "tracking [ $eventName : $eventProperties ]")
            thinkingInstance?.track(eventName, eventProperties)
            gameThinkingInstance?.track(eventName, eventProperties)
        }.onFailure { if (DEBUG_MODE) it.printStackTrace() }
    }

    /**
     * Only logs; no analytics client is created here.
     */
    override fun onApplicationCreate(application: Application) {
        super.onApplicationCreate(application)
        LogUtils.d(tag, "onApplicationCreate(...) called")
    }

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        super.onCreate(activity, savedInstanceState)
        LogUtils.d(tag, "onCreate(...) called")

        // Each client is set up in its own runCatching so a failure in one does not stop the
        // other. A null config yields false and leaves the field unset.
        val thinkingResult = runCatching {
            val config = ThinkingConfig.createTDConfig(
                activity.applicationContext,
                omniThinkingAppId, "OmniSDK"
            )
            if (config != null) {
                // sharedInstance can give null, in which case client?.also skips initialization
                // but the result is still true.
                val client = ThinkingAnalyticsSDK.sharedInstance(config)
                thinkingInstance = client
                client?.also {
                    ThinkingConfig.initialize(activity.applicationContext, it)
                    LogUtils.d(tag, "thinking is activated now")
                    LogUtils.d(tag, "deviceId: ${it.deviceId}")
                    // Only this first client feeds the shared distinct ID.
                    mDistinctId = it.distinctId
                    LogUtils.d(tag, "distinctId: $mDistinctId")
                }
                true
            } else false
        }
        val gameResult = runCatching {
            val config = ThinkingConfig.createTDConfig(
                activity.applicationContext,
                thinkingAppId, "OmniGameSDK"
            )
            if (config != null) {
                val client = ThinkingAnalyticsSDK.sharedInstance(config)
                gameThinkingInstance = client
                client?.also {
                    ThinkingConfig.initialize(activity.applicationContext, it)
                    LogUtils.d(tag, "gameThinkingInstance is activated now")
                    LogUtils.d(tag, "deviceId: ${it.deviceId}")
                    LogUtils.d(tag, "distinctId: ${it.distinctId}")
                }
                true
            } else false
        }

        // Runs after both setups and reads only the first client's preset properties.
        LogUtils.d(tag, "onCreate presetProperties:${thinkingInstance?.presetProperties?.toEventPresetProperties()}")

        // The field is cleared because it may already hold the client if initialize threw after
        // the assignment. Clearing it keeps later tracking away from a half-set-up client.
        thinkingResult.onFailure { error ->
            error.also {
                thinkingInstance = null
                if (DEBUG_MODE) it.printStackTrace()
            }
        }
        gameResult.onFailure { error ->
            error.also {
                gameThinkingInstance = null
                if (DEBUG_MODE) it.printStackTrace()
            }
        }
    }

    override fun onCreateRole(roleInfo: RoleInfo) {
        LogUtils.d(tag, "onCreateRole(...) called")
        // Only caches the role; no event is sent.
        ThinkingConfig.recordLatestRoleInfo(roleInfo)
    }

    override fun onEnterGame(roleInfo: RoleInfo) {
        LogUtils.d(tag, "onEnterGame(...) called")
        ThinkingConfig.recordLatestRoleInfo(roleInfo)
        // The role is cached first, then the role-login-success event is sent.
        trackingLoginEvent(JSONObject(ThinkingEvent.ROLE_LOGIN_SUCCESS))
    }

    override fun onRoleLevelUp(roleInfo: RoleInfo) {
        LogUtils.d(tag, "onRoleLevelUp(...) called")
        ThinkingConfig.recordLatestRoleInfo(roleInfo)
    }

    override fun onInitStart() {
        LogUtils.d(tag, "onInitStart(...) called")
        trackingLoginEvent(JSONObject(ThinkingEvent.INIT_START))
    }

    override fun onInitSuccess() {
        LogUtils.d(tag, "onInitSuccess(...) called")
        trackingLoginEvent(JSONObject(ThinkingEvent.INIT_SUCCESS))
    }

    override fun onInitFail(sdkResult: Pair<Int, String>, channelResult: Pair<Int, String>) {
        LogUtils.e(tag, "onInitFail(...) called : [ $sdkResult , $channelResult ]")
        trackingLoginEvent(
            JSONObject(ThinkingEvent.INIT_FAIL)
                .addLoginError(sdkResult, channelResult)
        )
    }

    override fun onAccountLoginStart() {
        LogUtils.d(tag, "onAccountLoginStart(...) called")
        // The cached role is reset before a new login starts, so a different account does not
        // carry over the previous role.
        ThinkingConfig.recordLatestRoleInfo(null)
        trackingLoginEvent(JSONObject(ThinkingEvent.LOGIN_START))
    }

    override fun onAccountLoginSuccess(user: User) {
        LogUtils.d(tag, "onAccountLoginSuccess() called : $user")
        // Both clients are logged in with cpUid before the success event is sent.
        thinkingInstance?.login(user.cpUid)
        gameThinkingInstance?.login(user.cpUid)
        trackingLoginEvent(JSONObject(ThinkingEvent.LOGIN_SUCCESS))
    }

    override fun onAccountLoginCancel() {
        LogUtils.d(tag, "onAccountLoginCancel(...) called")
        trackingLoginEvent(JSONObject(ThinkingEvent.LOGIN_CANCEL))
    }

    override fun onAccountLoginFail(sdkResult: Pair<Int, String>, channelResult: Pair<Int, String>) {
        LogUtils.e(tag, "onAccountLoginFail(...) called : [ $sdkResult , $channelResult ]")
        trackingLoginEvent(
            JSONObject(ThinkingEvent.LOGIN_FAIL)
                .addLoginError(sdkResult, channelResult)
        )
    }

    /**
     * Logout start sends no event.
     */
    override fun onAccountLogoutStart() {
    }

    override fun onAccountLogoutSuccess() {
        LogUtils.d(tag, "onAccountLogoutSuccess() called")
        // Logs out both clients, then resets the cached role.
        thinkingInstance?.logout()
        gameThinkingInstance?.logout()
        ThinkingConfig.recordLatestRoleInfo(null)
    }

    /**
     * Logout failure sends no event.
     */
    override fun onAccountLogoutFail(
        sdkResult: Pair<Int, String>,
        channelResult: Pair<Int, String>
    ) {
    }

    override fun onAccountRegisterStart() {
        LogUtils.d(tag, "onAccountRegisterStart(...) called")
        trackingLoginEvent(JSONObject(ThinkingEvent.REGISTER_START))
    }

    override fun onAccountRegisterSuccess(accountId: String, type: String) {
        LogUtils.d(tag, "onAccountRegisterSuccess(...) called : [ $accountId , $type ]")
        trackingLoginEvent(JSONObject(ThinkingEvent.REGISTER_SUCCESS))
    }

    override fun onAccountRegisterFailed(result: Pair<Int, String>) {
        LogUtils.e(tag, "onAccountRegisterFailed(...) called")
        trackingLoginEvent(
            JSONObject(ThinkingEvent.REGISTER_FAIL)
                .addLoginError(OmniResponseCode.unspecified, result)
        )
    }

    override fun onRealNameSuccess(accountId: String) {
        LogUtils.d(tag, "onRealNameSuccess(...) called : [ $accountId ]")
        trackingLoginEvent(JSONObject(ThinkingEvent.REAL_NAME_SUCCESS))
    }

    override fun onRealNameFailed(result: Pair<Int, String>) {
        LogUtils.d(tag, "onRealNameFailed(...) called : $result")
        // Same pairing as registration failure: unspecified first, the received result second.
        trackingLoginEvent(
            JSONObject(ThinkingEvent.REAL_NAME_FAIL)
                .addLoginError(OmniResponseCode.unspecified, result)
        )
    }

    override fun onPayStart(product: Product) {
        LogUtils.d(tag, "onPayStart(...) called : $product")
        mGameTradeNo = product.gameTradeNo
        // Updates the cached role only when one exists. Each field is updated only if the
        // product's value is non-empty. The second copy reads latestRoleInfo again, so it keeps
        // the level set by the first. Example: cached level "10", vip "2"; product level "12", vip
        // null gives level "12", vip "2".
        ThinkingConfig.latestRoleInfo?.also {
            if (!product.roleLevel.isNullOrEmpty()) {
                ThinkingConfig.latestRoleInfo = it.copy(roleLevel = product.roleLevel!!)
            }
            if (!product.roleVipLevel.isNullOrEmpty()) {
                ThinkingConfig.latestRoleInfo = ThinkingConfig.latestRoleInfo?.copy(roleVipLevel = product.roleVipLevel!!)
            }
        }
        // Pay start carries product data only; there is no order yet.
        trackingPayEvent(JSONObject(ThinkingEvent.PAY_START).addPayDataProperties(product))
    }

    /**
     * Order creation sends no event.
     */
    override fun onPayCreateOrderSuccess(product: Product, order: Order) {
    }

    override fun onPayCancel(product: Product, order: Order) {
        LogUtils.d(tag, "onPayCancel(...) called : [ $product , $order ]")
        trackingPayEvent(
            JSONObject(ThinkingEvent.PAY_CANCEL)
                .addPayDataProperties(product, order)
        )
    }

    override fun onPayFinish(payInfo: PayInfo) {
        LogUtils.d(tag, "onPayFinish(...) called : $payInfo")
        // Finishing is tracked as the delivery-success event and built from payInfo instead of
        // product and order.
        trackingPayEvent(
            JSONObject(ThinkingEvent.PAY_FINISH_DELIVERY_SUCCESS)
                .addPayInfoProperties(payInfo)
        )
    }

    /**
     * Pay success sends no event; onPayFinish sends the delivery event.
     */
    override fun onPaySuccess(product: Product, order: Order) {
    }

    override fun onPayFail(
        sdkResult: Pair<Int, String>,
        channelResult: Pair<Int, String>,
        product: Product,
        order: Order?
    ) {
        LogUtils.e(tag, "onPayFail(...) called : [ $sdkResult , $channelResult ," +
                "$product , $order ]")
        // order can be null, for example when payment fails before an order exists. It is passed
        // through as is, and the SDK and channel error results are added after it.
        trackingPayEvent(
            JSONObject(ThinkingEvent.PAY_FAIL)
                .addPayDataProperties(product, order)
                .addPayError(sdkResult, channelResult)
        )
    }

    /**
     * Sends no event. It copies channel values into ThinkingConfig for two event IDs and ignores
     * every other ID. Missing keys become null and overwrite the earlier values.
     */
    @Throws(JSONException::class)
    override fun trackChannelCustomEvent(
        eventId: String,
        eventDesc: String,
        eventValue: Int,
        eventData: Map<String, Any?>
    ) {
        LogUtils.d(tag, "trackChannelCustomEvent(...) called : [ $eventId , $eventDesc , $eventValue , $eventData ]")

        if (eventId == "douyinzb_extrainfo") {
            ThinkingConfig.sdkLiveUid = eventData["uniq_id"]?.toString()
            ThinkingConfig.sdkVideoId = eventData["video_id"]?.toString()
            ThinkingConfig.sdkGameEnv = eventData["douyinzb_env"]?.toString()
            ThinkingConfig.sdkDId = eventData["douyinzb_did"]?.toString()

            // The SDK device ID is refreshed only when the environment is exactly "cloud" and the
            // given device ID is not blank.
            if (ThinkingConfig.sdkGameEnv == "cloud"){
                if (!ThinkingConfig.sdkDId.isNullOrBlank()){
                    ThinkingConfig.refreshSDKDeviceId(ThinkingConfig.sdkDId!!)
                }
            }

            LogUtils.d(tag, "ThinkingConfig.sdkLiveUid = ${ThinkingConfig.sdkLiveUid}")
            LogUtils.d(tag, "ThinkingConfig.sdkVideoId = ${ThinkingConfig.sdkVideoId}")
            LogUtils.d(tag, "ThinkingConfig.sdkGameEnv = ${ThinkingConfig.sdkGameEnv}")
            LogUtils.d(tag, "ThinkingConfig.sdkDId = ${ThinkingConfig.sdkDId}")
        } else if (eventId == "douyin_subChannel") {
            // Stores the sub-channel for the other event ID; null if the key is missing.
            ThinkingConfig.douyinSubChannel = eventData["douyin_sub_channel"]?.toString()
            LogUtils.d(tag, "ThinkingConfig.douyin_sub_channel = ${ThinkingConfig.douyinSubChannel}")
        }
    }

    override fun trackChannelLoginEvent(
        eventId: Int,
        eventName: String,
        eventProperties: Map<String, Any?>?
    ) {
        LogUtils.d(tag, "trackChannelLoginEvent(...) called : [ $eventId , $eventName , $eventProperties ]")
        // Starts from the login template and then merges the caller's properties. Null values and
        // blank strings are skipped, and other values are put as is, possibly overwriting template
        // keys. Each put has its own runCatching, so a value JSONObject rejects, such as a NaN
        // double, loses only its own key. Example: {a:" ", b:3, c:null} adds only b.
        JSONObject(ThinkingEvent.buildLoginCategoryEvent(eventId, eventName)).also {
            eventProperties?.forEach { (key, value) ->
                value?.also { _ ->
                    runCatching {
                        when (value) {
                            is String -> {
                                if (!value.toString().isBlank()) {
                                    it.put(key, value)
                                }
                            }
                            else -> it.put(key, value)
                        }
                    }.onFailure { e -> if (DEBUG_MODE) e.printStackTrace() }
                }
            }
            trackingLoginEvent(it)
        }
    }

    override fun trackChannelLoginEvent(
        sdkLoginFailStep: String,
        apiCall: String,
        eventProperties: Map<String, Any?>?
    ) {
        LogUtils.d(tag, "trackChannelLoginEvent(...) called : [ $sdkLoginFailStep , $apiCall ]")
        // Same merge rules as the id/name overload; only the template differs.
        JSONObject(ThinkingEvent.buildLoginCategoryEvent(sdkLoginFailStep, apiCall)).also {
            eventProperties?.forEach { (key, value) ->
                value?.also { _ ->
                    runCatching {
                        when (value) {
                            is String -> {
                                if (!value.toString().isBlank()) {
                                    it.put(key, value)
                                }
                            }
                            else -> it.put(key, value)
                        }
                    }.onFailure { e -> if (DEBUG_MODE) e.printStackTrace() }
                }
            }
            trackingLoginEvent(it)
        }
    }

    override fun trackChannelPayEvent(
        eventId: Int,
        eventName: String,
        eventProperties: Map<String, Any?>?
    ) {
        LogUtils.d(tag, "trackChannelPayEvent(...) called : [ $eventId , $eventName , $eventProperties ]")
        // Same merge as the login events, then game_order_id is added. Because it goes in after
        // the properties, it replaces any game_order_id the caller passed. A blank or absent trade
        // number adds nothing.
        JSONObject(ThinkingEvent.buildPayCategoryEvent(eventId, eventName)).also {
            eventProperties?.forEach { (key, value) ->
                value?.also { _ ->
                    runCatching {
                        when (value) {
                            is String -> {
                                if (!value.toString().isBlank()) {
                                    it.put(key, value)
                                }
                            }
                            else -> it.put(key, value)
                        }
                    }.onFailure { e -> if (DEBUG_MODE) e.printStackTrace() }
                }
            }
            mGameTradeNo?.also { g_trade_no ->
                runCatching {
                    if (!g_trade_no.toString().isBlank()) {
                        it.put("game_order_id", g_trade_no)
                    }
                }.onFailure { e -> if (DEBUG_MODE) e.printStackTrace() }
            }
            trackingPayEvent(it)
        }
    }

    override fun trackChannelPayEvent(error: String, errorReason: String, errorDomain: String, eventProperties: Map<String, Any?>?) {
        LogUtils.d(tag, "trackChannelPayEvent(...) called : [ $error , $errorReason , $errorDomain , $eventProperties ]")
        // Same as the other pay overload, but the template is built from the error, reason and
        // domain strings.
        JSONObject(ThinkingEvent.buildPayCategoryEvent(error, errorReason, errorDomain)).also {
            eventProperties?.forEach { (key, value) ->
                value?.also { _ ->
                    runCatching {
                        when (value) {
                            is String -> {
                                if (!value.toString().isBlank()) {
                                    it.put(key, value)
                                }
                            }
                            else -> it.put(key, value)
                        }
                    }.onFailure { e -> if (DEBUG_MODE) e.printStackTrace() }
                }
            }
            // The order number is the one from the last onPayStart, even if this error belongs to
            // a later payment flow.
            mGameTradeNo?.also { g_trade_no ->
                runCatching {
                    if (!g_trade_no.toString().isBlank()) {
                        it.put("game_order_id", g_trade_no)
                    }
                }.onFailure { e -> if (DEBUG_MODE) e.printStackTrace() }
            }
            trackingPayEvent(it)
        }
    }
}
