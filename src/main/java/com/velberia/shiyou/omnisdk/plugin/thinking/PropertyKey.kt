/*
 * Collects the key strings used as event property names, so the pay and error helpers and other
 * writers share one spelling for each key.
 */
package com.velberia.shiyou.omnisdk.plugin.thinking

object PropertyKey {

    const val CHANNEL_ID = "channel_id"//渠道号
    const val CHANNEL_NAME = "channel_name"//渠道名

    const val APP_ID = "sdk_app_id"//OmniSDK AppId
    const val APP_NAME = "sdk_app_name"//OmniSDK AppName
    const val CPS_CHANNEL_ID = "cps_channel_id"//OmniSDK 渠道号

    const val SERVER_ID = "server_id"//区服ID
    const val SERVER_NAME = "server_name"//区服名称

    /**
     * 辅助参数
     */
    const val SDK_VERSION = "omni_sdk_android"//sdk版本号
    const val USER_AGENT = "user_agent"//用户设备user_agent信息
    const val EVENT_SOURCE = "event_source"//事件来源
    const val SDK_DEVICE_ID = "sdk_device_id"//设备id
    const val ROLE_ID = "role_id"//角色id
    const val SDK_LIVE_UID = "sdk_live_uid"//直播用户id
    const val ROLE_NAME = "role_name"//角色名称
    const val ROLE_LEVEL = "role_level"//角色等级
    const val ROLE_VIP_LEVEL = "role_viplevel"//vip等级
    const val SDK_CHANNEL_VERSION = "sdk_channel_version"//渠道sdk版本
    const val SDK_GAME_ENV = "sdk_game_env"//游戏环境
    const val SDK_CUSTOM_EVENT_VALUE = "sdk_custom_event_value"//自定义事件字段
    const val SDK_CUSTOM_EVENT_DESC = "sdk_custom_event_desc"//自定义事件字段的描述
    /**
     * Used as a property key. It differs in spelling from the event name douyin_subChannel in
     * ChannelCustomEventName, so the two cannot be swapped.
     */
    const val DOUYIN_SUB_CHANNEL = "douyin_sub_channel"//抖音子渠道
    const val SDK_VIDEO_ID = "sdk_video_id"//视频id

    /**
     * 维度
     */
    const val PLAN_ID = "plan_id"

    /**
     * 数值
     */
    const val MONEY = "money"
    /**
     * Filled from Product.currency, or from PayInfo.currencyName when a PayInfo is used.
     */
    const val CURRENCY = "currency"

    /**
     * 扩展参数
     */
    const val PRODUCT_ID = "product_id"
    /**
     * Both pay helpers fill this key with the product name, not with a payment method.
     */
    const val MONEY_TYPE = "money_type"//支付类型（商品名称）

    const val GAME_ORDER_ID = "game_order_id"//游戏订单号
    /**
     * Filled from Order.orderId, or from PayInfo.platTradeNo when the properties are built from a
     * PayInfo.
     */
    const val SDK_ORDER_ID = "sdk_order_id"//sdk订单号
    const val SDK_PAY_ERROR = "sdk_pay_error"//sdk支付错误信息
    const val SDK_PAY_ERROR_DOMAIN = "sdk_pay_error_domain"//sdk支付错误信息来源
    const val SDK_PAY_ERROR_REASON = "sdk_pay_error_reason"//sdk支付错误可读文本
    const val SDK_PAY_FAIL_MSG = "sdk_pay_fail_msg"
    const val SDK_PAY_FAIL_CODE = "sdk_pay_fail_code"
    const val SDK_PAY_EVENT_ID = "sdk_pay_event_id"
    const val SDK_PAY_EVENT_NAME = "sdk_pay_event_name"
    const val SDK_LOGIN_FAIL_MSG = "sdk_login_fail_msg"
    const val SDK_LOGIN_FAIL_CODE = "sdk_login_fail_code"
    const val SDK_LOGIN_EVENT_ID = "sdk_login_event_id"
    const val SDK_LOGIN_EVENT_NAME = "sdk_login_event_name"
    /**
     * Unlike the keys around it, this value has no sdk_ prefix, so it is written as plain
     * api_call.
     */
    const val SDK_LOGIN_API_CALL = "api_call"
    const val SDK_LOGIN_FAIL_STEP = "sdk_login_fail_step"

}
