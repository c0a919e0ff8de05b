/*
 * Holds one purchase order as a data class: the SKU, amounts in yuan, currency, server and role,
 * the game's trade number and callback URL, and an extra JSON string.
 */
package com.velberia.shiyou.omnisdk.api.entity

/**
 * productPrice is the SKU's own amount and payAmount is what the order charges, so they can
 * differ; the secondary constructor passes null for the four nullable trailing fields.
 */
data class Product(
    val skuType: SkuType,
    val productId: String,
    val productName: String, // 商品名
    val productDesc: String,
    val productPrice: Double,// 特指一个商品的实际sku金额 （元）
    val payAmount: Double,   // 订单的实际支付金额（元）
    val currency: String,   // 货币类型
    val serverId: String,   // 服务器ID
    val roleId: String,
    val gameTradeNo: String,// Cp订单号
    val gameCallbackUrl: String,
    val extJson: String,
    val zoneId: String?,
    val roleName: String?,
    val roleLevel: String?,
    val roleVipLevel: String?,
) {
    // Without zone and role details
    constructor(
        skuType: SkuType,
        productId: String,
        productName: String,
        productDesc: String,
        productPrice: Double,
        payAmount: Double,
        currency: String,
        serverId: String,
        roleId: String,
        gameTradeNo: String,
        gameCallbackUrl: String,
        extJson: String,
    ) : this(
        skuType, productId, productName, productDesc, productPrice, payAmount, currency, serverId, roleId,
        gameTradeNo, gameCallbackUrl, extJson, null, null, null, null
    )
}
