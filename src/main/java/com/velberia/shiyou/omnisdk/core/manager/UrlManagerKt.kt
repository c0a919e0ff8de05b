/*
 * String helpers that prefix a path with the host domain and replace {AppId}, {ChannelCode} or
 * {ChannelId}, and {PlanId} from SDKInfo, matching placeholder names without regard to case.
 */
package com.velberia.shiyou.omnisdk.core.manager

import com.velberia.shiyou.omnisdk.core.config.SDKInfo

internal fun String.hostUrl() = SDKInfo.omniHostDomain + this

/**
 * This variant takes the channel id from the caller for {ChannelId} and leaves any {ChannelCode}
 * in the string as it is.
 */
fun String.populated(channelId: String) = this
    .replace("{AppId}", SDKInfo.omniAppId, true)
    .replace("{ChannelId}", channelId, true)
    .replace("{PlanId}", SDKInfo.omniPlanId, true)

internal fun String.populated() = this
    .replace("{AppId}", SDKInfo.omniAppId, true)
    .replace("{ChannelCode}", SDKInfo.omniChannelId, true)
    .replace("{PlanId}", SDKInfo.omniPlanId, true)

internal fun String.replacePlaceHolders(): String {
    val appId = SDKInfo.omniAppId
    var payChannelCode = SDKInfo.getValue("payChannelCode")
    // A non-empty payChannelCode entry in SDKInfo overrides the channel id for {ChannelCode}. With
    // no such entry, omniChannelId is used.
    if (payChannelCode.isNullOrEmpty())
        payChannelCode = SDKInfo.omniChannelId
    return this
        .replace("{AppId}", appId, true)
        .replace("{ChannelCode}", payChannelCode, true)
        .replace("{PlanId}", SDKInfo.omniPlanId, true)
}
