/*
 * Gson model in which bugly stays -1 and sentry stays null when absent from the JSON.
 */
package com.velberia.shiyou.omnisdk.core.entity

import com.google.gson.annotations.SerializedName

data class DataEventSwitch(
    @SerializedName("bugly")
    val bugly:Int=-1,
    @SerializedName("sentry_config")
    val sentry:SentryConfig?=null
)
