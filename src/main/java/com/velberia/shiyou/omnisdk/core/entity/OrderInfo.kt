/*
 * Order details filled by Gson. Only channelTradeNo and extInfo are nullable, and extInfo is typed
 * Any, so its JSON shape is left to the reader.
 */
package com.velberia.shiyou.omnisdk.core.entity

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class OrderInfo(
    @SerializedName("code")
    val code: String,
    @SerializedName("msg")
    val msg: String,
    @SerializedName("channelUid")
    val channelUid: String,
    @SerializedName("tradeNo")
    val tradeNo: String,
    @SerializedName("channelTradeNo")
    val channelTradeNo: String?,
    @SerializedName("extInfo")
    val extInfo: Any?
):Serializable
