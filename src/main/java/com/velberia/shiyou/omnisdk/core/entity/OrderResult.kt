/*
 * Holds the result of placing an order as mapped by Gson. It can nest an OrderInfo under the
 * orderInfo key.
 */
package com.velberia.shiyou.omnisdk.core.entity

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Only tradeNo is non-nullable, so readers must null-check every other field before use. extInfo
 * is typed Any, so Gson picks its runtime type from the JSON it meets.
 */
data class OrderResult(
    @SerializedName("tradeNo")
    val tradeNo: String,
    @SerializedName("channelUid")
    val channelUid: String?,
    @SerializedName("channelTradeNo")
    val channelTradeNo: String?,
    @SerializedName("prepayId")
    val prepayId: String?,
    @SerializedName("nonceStr")
    val nonceStr: String?,
    @SerializedName("customInfo")
    val customInfo: String?,
    @SerializedName("gameTradeNo")
    val gameTradeNo: String?,
    @SerializedName("tokenUrl")
    val tokenUrl: String?,
    @SerializedName("submitTime")
    val submitTime: String?,
    @SerializedName("extInfo")
    val extInfo: Any?,
    @SerializedName("orderInfo")
    val orderInfo: OrderInfo?
):Serializable
