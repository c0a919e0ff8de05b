package com.velberia.shiyou.omnisdk.core.entity

import com.google.gson.annotations.SerializedName

//支付信息
data class PayInfo(
    val uid: String,//支付用户ID
    val productId: String,//商品ID
    val productName: String,//商品名称
    val productDesc: String,//商品描述
    val productUnit: String,//商品单位
    val productUnitPrice: Double,//商品单价
    val productQuantity: Int,//商品数量
    val totalAmount: Double,//商品总金额
    val payAmount: Double,//玩家实付金额
    val currencyName: String,//商品货币单位名称
    val roleId: String,//角色ID
    val roleName: String,//角色名称
    val roleLevel: String,//角色等级
    val roleVipLevel: String,//角色Vip等级
    val serverId: String,//服务器ID
    val zoneId: String,//区服ID
    val partyName: String,//公会名称
    val virtualCurrencyBalance: String,//虚拟币余额
    val customInfo: String,//自定义信息
    val gameTradeNo: String,//游戏订单号
    val paymentTypeName: String,//支付类型名称
    val additionalParams: String,//额外参数
    //平台订单ID
    @SerializedName(value = "platTradeNo", alternate = ["sgPlatTradeNo"])
    val platTradeNo: String,
)
