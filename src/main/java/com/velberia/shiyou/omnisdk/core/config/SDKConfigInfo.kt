package com.velberia.shiyou.omnisdk.core.config

import com.google.gson.annotations.SerializedName

/**
 * 配置文件的数据结构
 */
data class SDKConfigInfo(
    @SerializedName(alternate = ["debugMode"], value = "debug_mode")
    val debugMode: String = "false",

    @SerializedName(alternate = ["XgBuildNumber"], value = "SgBuildNumber")
    val omniBuildNumber: String = "",

    @SerializedName(alternate = ["SgSafeApi", "XgSafeApi"], value = "sdk_host_domain")
    val omniHostDomain: String = "",

    @SerializedName(alternate = ["SgAppId", "XgAppId"], value = "sdk_app_id")
    val omniAppId: String = "",

    @SerializedName(alternate = ["XgAppKey"], value = "sdk_app_key")
    val omniAppKey: String = "",

    @SerializedName(alternate = [], value = "sdk_app_secret")
    val omniAppSecret: String = "",

    @SerializedName(alternate = ["SgPlanId", "XgPlanId"], value = "sdk_plan_id")
    val omniPlanId: String = "",

    @SerializedName(alternate = ["SgChannelId", "XgChannelId"], value = "sdk_channel_name")
    val omniChannelName: String = "",

    @SerializedName(alternate = ["SgChannelCode", "XgChannelCode"], value = "sdk_channel_id")
    val omniChannelId: String = "",

    @SerializedName(alternate = ["SgOrientation", "XgOrientation"], value = "sdk_orientation")
    val omniOrientation: String = "1",

    /**
     * SDK数据来源
     */
    @SerializedName(alternate = ["SgDataChannels", "XgDataChannels"], value = "sdk_data_source")
    val omniDataSource: String = "",

    @SerializedName(alternate = ["SgNotifyUrl", "xgPayNotifyUrl"], value = "sdk_notify_service_url")
    val omniNotifyServiceUrl: String = "",

    @SerializedName(alternate = ["XgPrivacyUrl"], value = "sdk_privacy_url")
    @Deprecated(message = "v2.2.2 使用接口读取")
    val omniPrivacyUrl: String = "",

    @SerializedName(alternate = [], value = "sdk_privacy_api")
    val omniPrivacyApi: String = "",

    /**
     * 是否开启一体化账号
     */
    @SerializedName(
        alternate = ["integratedAccountEnabled"],
        value = "sdk_integrated_account"
    )
    val omniIntegratedAccount: String = "false",

    /**
     * 隐藏 SDK 的登录 UI，由 CP 自定义
     */
    @SerializedName(alternate = ["cpCustomizedUi"], value = "sdk_hide_sdk_login_ui")
    val omniHideSdkLoginUI: String = "false",

    /**
     * 禁用游客登录
     */
    @SerializedName(alternate = ["hideGuestLogin"], value = "sdk_hide_guest_button")
    val omniHideGuestButton: String = "false",

    /**
     * 禁用邮箱登录
     */
    @SerializedName(alternate = ["hideSeasunLogin"], value = "sdk_hide_email_button")
    val omniHideEmailButton: String = "true",

    /**
     * 渠道测试模式
     */
    @SerializedName(
        alternate = ["isDebuggable", "SamsungPayMode"],
        value = "channel_test_mode"
    )
    val omniChannelTestMode: String = "false",

    /**
     * 渠道调试模式
     */
    @SerializedName(alternate = [], value = "channel_debug_mode")
    val omniChannelDebugMode: String = "false",

    /**
     * 渠道 appId
     */
    @SerializedName(
        alternate = [
            "openAppId",
            "HuaweiClientId",
            "appid",
            "appId",
            "VivoAppId",
            "AppID",
            "app_id",
            "channelAppId",
            "gameId"
        ],
        value = "channel_app_id"
    )
    val omniChannelAppId: String = "",

    /**
     * 渠道 appKey
     */
    @SerializedName(
        alternate = [
            "appKey",
            "app_key",
            "AppKey",
            "appkey",
        ],
        value = "channel_app_key"
    )
    val omniChannelAppKey: String = "",

    /**
     * 渠道 AppSecret
     */
    @SerializedName(
        alternate = [
            "AppSecret",
            "appSecret",
            "VivoAppSecret"
        ],
        value = "channel_app_secret"
    )
    val omniChannelAppSecret: String = "",

    /**
     * 是否强制更新
     */
    @SerializedName(alternate = ["forceUpdate"], value = "channel_force_update")
    val omniChannelForceUpdate: String = "false",

    /**
     * 是否开启 Sentry
     */
    @SerializedName(alternate = [], value = "sentry_enabled")
    val sentryEnabled: String = "false",

    /**
     * sentry 数据上传地址 dsn
     */
    @SerializedName(alternate = [], value = "sentry_dsn")
    val sentryDSN: String = "",

    )
