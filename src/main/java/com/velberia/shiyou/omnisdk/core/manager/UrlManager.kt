/*
 * Builds the table of server endpoints for the platform this build targets and keeps it in one
 * process-wide UrlManager. initServerUrls picks one of two builders from
 * OmniSDKBuild.getSupport(), and that builder assigns sdkUrl. Each path is prefixed with the host
 * domain through hostUrl, and its placeholders are filled from SDKInfo. The values are baked into
 * the strings when the builder runs, so SDKInfo must already hold the app, channel and plan ids.
 * sdkUrl is lateinit, so one of the builders must run before anything reads it.
 */
package com.velberia.shiyou.omnisdk.core.manager

import com.velberia.shiyou.omnisdk.core.config.OmniSDKBuild
import com.velberia.shiyou.omnisdk.core.config.SDKInfo
import com.velberia.shiyou.omnisdk.core.entity.SupportPlatform

internal class UrlManager private constructor() {

    companion object {
        /**
         * The nested holder object is initialised on first access, so the single UrlManager is
         * created when instance is first read.
         */
        val instance = SingletonHolder.holder
    }

    private object SingletonHolder {
        val holder = UrlManager()
    }

    /**
     * Reading this before initServerUrls or a builder has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var sdkUrl: SDKUrl

    /**
     * Built from the build's server URL rather than the host domain, so it does not depend on
     * sdkUrl and can be read before it is set.
     */
    fun getInitConfigUrl() = OmniSDKBuild.getOmniServerUrl() + "config"

    fun initServerUrls() {
        // OMNI_EN and SG share one endpoint set, and OMNI_CN and XG share the other.
        when (OmniSDKBuild.getSupport()) {
            SupportPlatform.OMNI_EN, SupportPlatform.SG -> {
                initSGUrls()
            }
            SupportPlatform.OMNI_CN, SupportPlatform.XG -> {
                initXGUrls()
            }
        }
    }

    /**
     * Placeholder paths are filled here, and the two fillers differ. channelPayNotify and
     * channelParams use replacePlaceHolders, which prefers a configured pay channel code.
     * saveChannelOrderId uses populated, which always inserts omniChannelId for {ChannelCode}.
     */
    internal fun initSGUrls() {
        instance.sdkUrl = SDKUrl(
            account = AccountUrl(
                deviceUniqueId = "uout/auth/android_id/gene".hostUrl(),
                deviceBoundState = "uout/info/new_relate_type".hostUrl(),
                emailAccountReg = "uout/auth/regist".hostUrl(),
                emailAccountLogin = "uout/auth/email".hostUrl(),
                channelAccountLogin = "user/login".hostUrl(),
                getVerificationCode = "uout/auth/send_code".hostUrl(),
                checkVerificationCode = "uout/auth/check_code".hostUrl(),
                resetPassword = "uout/auth/reset_pw".hostUrl(),
                bindEmailAccount = "uout/new_relate/email".hostUrl(),
                bindThirdPartyAccount = "user/link".hostUrl(),
                logout = "uout/auth/logout".hostUrl(),
                deleteAccount = "user/delete".hostUrl(),
                cancelDeleteAccount = "user/deletion/terminate".hostUrl(),
            ),
            pay = PayUrl(
                order = "pchannel/order/create".hostUrl(),
                channelPayNotify = "pchannel/order/channel_pay/{AppId}/{ChannelCode}/2/1".hostUrl()
                    .replacePlaceHolders(),
                saveChannelOrderId = "pchannel/all_powerful/{AppId}/{ChannelCode}/{PlanId}/saveChannelOrderId".hostUrl()
                    .populated(),
            ),
            function = FunctionUrl(
                channelParams = "uchannel/get-channel-param/{AppId}/{ChannelCode}/{PlanId}".hostUrl()
                    .replacePlaceHolders(),
                crash = "",
                dataSwitch = "uout/other/switch".hostUrl(),
                rewardedAd = "",
                verifyAdImpression = "",
            )
        )
    }

    /**
     * Here the app id and channel name are interpolated straight into the paths at build time
     * rather than through placeholders. channelParams and dataSwitch are the same as in the SG
     * set.
     */
    internal fun initXGUrls() {
        instance.sdkUrl = SDKUrl(
            account = AccountUrl(
                "account/sdk/verify-session/${SDKInfo.omniAppId}".hostUrl(),
                "account/sdk/exitgame/${SDKInfo.omniAppId}".hostUrl()
            ),
            pay = PayUrl(
                order = "pay/sdk/create-order/${SDKInfo.omniChannelName}/${SDKInfo.omniAppId}".hostUrl(),
                channelPayNotify = "pay-notify/${SDKInfo.omniChannelName}/${SDKInfo.omniAppId}/v1".hostUrl(),
                saveChannelOrderId = "",
            ),
            function = FunctionUrl(
                channelParams = "uchannel/get-channel-param/{AppId}/{ChannelCode}/{PlanId}".hostUrl()
                    .replacePlaceHolders(),
                crash = "",
                dataSwitch = "uout/other/switch".hostUrl(),
                rewardedAd = "sdk/request-rewarded-ad".hostUrl(),
                verifyAdImpression = "sdk/verify-ad-impression".hostUrl(),
            )
        )
    }

}
