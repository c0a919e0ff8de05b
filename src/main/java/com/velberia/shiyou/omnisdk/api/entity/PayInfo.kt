package com.velberia.shiyou.omnisdk.api.entity

import com.google.gson.annotations.SerializedName

/**
 * 支付参数
 */
data class PayInfo(

    /**
     * 用户UID
     */
    val uid: String,

    /**
     * 商品id
     */
    val productId: String,

    /**
     * 商品名称
     */
    val productName: String,

    /**
     * 商品描述
     */
    val productDesc: String,

    /**
     * 商品单位
     */
    val productUnit: String,

    /**
     * 商品单价
     */
    val productUnitPrice: Double,

    /**
     * 商品数量
     */
    val productQuantity: Int,

    /**
     * 订单总金额
     */
    val totalAmount: Double,

    /**
     * 实际支付金额
     */
    val payAmount: Double,

    /**
     * 币种（aud,usd,rmb等）
     */
    val currencyName: String,

    /**
     * 角色id
     */
    val roleId: String,

    /**
     * 角色名
     */
    val roleName: String,

    /**
     * 角色等级
     */
    val roleLevel: String,

    /**
     * 角色vip等级
     */
    val roleVipLevel: String,

    /**
     * 当前区服id
     */
    val serverId: String,

    /**
     * 当前游戏分区id
     */
    val zoneId: String,

    /**
     * 公会名称
     */
    val partyName: String,

    /**
     * 虚拟币余额
     */
    val virtualCurrencyBalance: String,

    /**
     * 自定义信息
     */
    val customInfo: String,

    /**
     * 游戏订单号
     */
    val gameTradeNo: String,

    /**
     * 支付渠道名称
     */
    val paymentTypeName: String,

    /**
     * 额外参数
     */
    val additionalParams: String,

    /**
     * 平台订单号，也接受 JSON 字段 "sgPlatTradeNo"
     */
    @SerializedName(value = "platTradeNo", alternate = ["sgPlatTradeNo"])
    val platTradeNo: String
)
