package com.velberia.shiyou.omnisdk.core.manager

import com.velberia.shiyou.omnisdk.core.config.OmniSDKBuild
import com.velberia.shiyou.omnisdk.core.config.SDKInfo
import com.velberia.shiyou.omnisdk.core.entity.SupportPlatform

/**
 * Single shared instance, created when SingletonHolder is first loaded; JVM class initialization
 * makes that happen only once.
 */
internal class UrlManager private constructor() {

    companion object {
        val instance = SingletonHolder.holder
    }

    private object SingletonHolder {
        val holder = UrlManager()
    }

    /**
     * Reading this before initServerUrls, initSGUrls or initXGUrls has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var sdkUrl: SDKUrl

    /**
     * Plain concatenation, so omniServerUrl must already end with a path separator.
     */
    fun getInitConfigUrl() = OmniSDKBuild.omniServerUrl + "config"

    /**
     * Chooses the URL set by platform; calling it again rebuilds sdkUrl from the current SDKInfo
     * values.
     */
    fun initServerUrls() {
        when (OmniSDKBuild.support) {
            SupportPlatform.OMNI_EN, SupportPlatform.SG -> {
                initSGUrls()
            }
            SupportPlatform.OMNI_CN, SupportPlatform.XG -> {
                initXGUrls()
            }
        }
    }

    internal fun initSGUrls() {
        // Placeholders are filled in here from SDKInfo, so the app, channel and plan ids must
        // already be set. getPayResult uses populated(), which ignores payChannelCode, while
        // requestPayment and getChannelParams prefer it.
        instance.sdkUrl = SDKUrl(
            account = AccountUrl(
                getVisitorLogin = "uout/auth/android_id/gene".hostUrl(),
                getVisitorLoginTypeStatus = "uout/info/new_relate_type".hostUrl(),
                getEmailRegister = "uout/auth/regist".hostUrl(),
                getEmailLogin = "uout/auth/email".hostUrl(),
                getBindingLogin = "user/login".hostUrl(),
                getEmailGetVerificationCode = "uout/auth/send_code".hostUrl(),
                getEmailVerifyVerificationCode = "uout/auth/check_code".hostUrl(),
                getEmailResetPassword = "uout/auth/reset_pw".hostUrl(),
                getEmailBindingResetPassword = "uout/new_relate/email".hostUrl(),
                getBindingPlatformAccount = "user/link".hostUrl(),
                getUserLogout = "uout/auth/logout".hostUrl(),
                getUserDelete = "user/delete".hostUrl(),
                getUserDeleteTerminate = "user/deletion/terminate".hostUrl(),
            ),
            pay = PayUrl(
                getPayInfo = "pchannel/order/create".hostUrl(),
                requestPayment = "pchannel/order/channel_pay/{AppId}/{ChannelCode}/2/1".hostUrl()
                    .replacePlaceHolders(),
                getPayResult = "pchannel/all_powerful/{AppId}/{ChannelCode}/{PlanId}/saveChannelOrderId".hostUrl()
                    .populated(),
            ),
            function = FunctionUrl(
                getChannelParams = "uchannel/get-channel-param/{AppId}/{ChannelCode}/{PlanId}".hostUrl()
                    .replacePlaceHolders(),
                getAllConfig = "",
                getUserMarketingNotifySSU = "uout/other/switch".hostUrl(),
                getAdPlacements = "",
                getVerifyAdImpression = "",
            )
        )
    }

    internal fun initXGUrls() {
        // AccountUrl gets two positional arguments here, so they bind to its first two parameters
        // in declaration order.
        instance.sdkUrl = SDKUrl(
            account = AccountUrl(
                "account/sdk/verify-session/${SDKInfo.omniAppId}".hostUrl(),
                "account/sdk/exitgame/${SDKInfo.omniAppId}".hostUrl()
            ),
            pay = PayUrl(
                getPayInfo = "pay/sdk/create-order/${SDKInfo.omniChannelName}/${SDKInfo.omniAppId}".hostUrl(),
                requestPayment = "pay-notify/${SDKInfo.omniChannelName}/${SDKInfo.omniAppId}/v1".hostUrl(),
                getPayResult = "",
            ),
            function = FunctionUrl(
                getChannelParams = "uchannel/get-channel-param/{AppId}/{ChannelCode}/{PlanId}".hostUrl()
                    .replacePlaceHolders(),
                getAllConfig = "",
                getUserMarketingNotifySSU = "uout/other/switch".hostUrl(),
                getAdPlacements = "sdk/request-rewarded-ad".hostUrl(),
                getVerifyAdImpression = "sdk/verify-ad-impression".hostUrl(),
            )
        )
    }

}
