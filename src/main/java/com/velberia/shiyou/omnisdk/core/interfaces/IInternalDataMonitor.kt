package com.velberia.shiyou.omnisdk.core.interfaces

import com.velberia.shiyou.omnisdk.core.entity.Order
import com.velberia.shiyou.omnisdk.core.entity.Product
import com.velberia.shiyou.omnisdk.core.entity.User

import org.json.JSONException

/**
 * 内部数据上报接口
 */
interface IInternalDataMonitor {
    /**
     * SDK 初始化开始
     */
    fun onInitStart()

    /**
     * SDK 初始化成功
     */
    fun onInitSuccess()

    /**
     * SDK 初始化失败
     * @param sdkResult <错误码，错误信息>
     * @param channelResult Pair<渠道错误码，渠道错误信息>
     */
    fun onInitFail(sdkResult: Pair<Int, String>, channelResult: Pair<Int, String>)

    /**
     * SDK 账号登录开始
     */
    fun onAccountLoginStart()

    /**
     * SDK 账号登录成功
     */
    fun onAccountLoginSuccess(user: User)

    /**
     * SDK 账号登录失败
     */
    fun onAccountLoginFail(sdkResult: Pair<Int, String>, channelResult: Pair<Int, String>)

    /**
     * SDK 账号登录取消
     */
    fun onAccountLoginCancel()

    /**
     * SDK 账号注册开始
     */
    fun onAccountRegisterStart()

    /**
     * SDK 账号注册成功
     */
    fun onAccountRegisterSuccess(accountId: String, type: String)

    /**
     * SDK 账号注册失败
     */
    fun onAccountRegisterFailed(result: Pair<Int, String>)

    /**
     * SDK 账号登出开始
     */
    fun onAccountLogoutStart()

    /**
     * SDK 账号登出成功
     */
    fun onAccountLogoutSuccess()

    /**
     * SDK 账号登出失败
     */
    fun onAccountLogoutFail(sdkResult: Pair<Int, String>, channelResult: Pair<Int, String>)

    /**
     * SDK 账号实名制成功
     */
    fun onRealNameSuccess(accountId: String)

    /**
     * SDK 账号实名制失败
     */
    fun onRealNameFailed(result: Pair<Int, String>)

    /**
     * SDK 支付开始
     */
    fun onPayStart(product: Product)

    /**
     * SDK 支付成功
     */
    fun onPaySuccess(product: Product, order: Order)

    /**
     * SDK 支付失败
     */
    fun onPayFail(sdkResult: Pair<Int, String>, channelResult: Pair<Int, String>, product: Product, order: Order?)

    /**
     * SDK 支付取消
     */
    fun onPayCancel(product: Product, order: Order)

    /**
     * 获取到订单成功
     * @param product 商品信息
     * @param order 订单信息
     */
    fun onPayCreateOrderSuccess(product: Product, order: Order)

    /**
     * SDK 渠道行为埋点
     * @param eventId 事件ID
     * @param eventDesc 事件描述
     * @param eventValue 事件值
     * @param eventData 事件数据
     */
    @Throws(JSONException::class)
    fun trackChannelCustomEvent(eventId: String, eventDesc: String, eventValue: Int, eventData: Map<String, Any?>)

    /**
     * 上报渠道支付失败事件.
     * @param error 错误.
     * @param errorReason 错误原因.
     * @param errorDomain 错误域.
     * @param eventProperties 事件属性.
     */
    fun trackChannelPayEvent(
        error: String,
        errorReason: String,
        errorDomain: String,
        eventProperties: Map<String, Any?>?
    )

    /**
     * 上报渠道支付事件.
     * @param eventId 事件id.
     * @param eventName 事件名称.
     * @param eventProperties 事件属性.
     */
    fun trackChannelPayEvent(
        eventId: Int,
        eventName: String,
        eventProperties: Map<String, Any?>?
    )

    /**
     * 上报渠道登录失败事件.
     * @param sdkLoginFailStep SDK登录失败步骤.
     * @param apiCall 调用的接口.
     * @param eventProperties 事件属性.
     */
    fun trackChannelLoginEvent(
        sdkLoginFailStep: String,
        apiCall: String,
        eventProperties: Map<String, Any?>?
    )

    /**
     * 上报渠道登录事件.
     * @param eventId 事件id.
     * @param eventName 事件名称.
     * @param eventProperties 事件属性.
     */
    fun trackChannelLoginEvent(
        eventId: Int,
        eventName: String,
        eventProperties: Map<String, Any?>?
    )
}
