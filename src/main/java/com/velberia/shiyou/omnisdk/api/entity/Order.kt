package com.velberia.shiyou.omnisdk.api.entity

/**
 * 订单
 * @param orderId 平台订单号
 * @param gameTradeNo 游戏侧订单号
 * @param extJson 游戏扩展信息，json格式字符串
 */
data class Order(
    val orderId: String,
    val gameTradeNo: String,
    val extJson: String
)
