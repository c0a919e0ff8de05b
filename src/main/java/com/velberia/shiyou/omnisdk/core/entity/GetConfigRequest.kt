/*
 * Gson-mapped body of a config request, identifying the app, plan, channel and versions under
 * snake_case keys.
 */
package com.velberia.shiyou.omnisdk.core.entity

import com.google.gson.annotations.SerializedName

/**
 * devicePlatform defaults to "android", and sign defaults unless the caller supplies one.
 */
data class GetConfigRequest(
    @SerializedName("app_id") val appId: String,
    @SerializedName("plan_id") val planId: String,
    @SerializedName("channel_id") val channelId: String,
    @SerializedName("channel_version") val channelVersion: String,
    @SerializedName("device_platform") val devicePlatform: String = "android",
    @SerializedName("sdk_version") val sdkVersion: String,
    @SerializedName("app_version") val appVersion: String,
    @SerializedName("sign") val sign: String = ""
)
