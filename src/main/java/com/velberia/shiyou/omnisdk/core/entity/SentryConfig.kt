package com.velberia.shiyou.omnisdk.core.entity

import com.google.gson.annotations.SerializedName

/**
 * The data switch's Sentry part: enable 1 turns Sentry on with dsn.
 */
data class SentryConfig(
    @SerializedName("enable") val enable: Int,
    @SerializedName("dsn") val dsn: String?
)
