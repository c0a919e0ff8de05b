package com.velberia.shiyou.omnisdk.core.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * 订单交易
 */
@Entity(tableName = "order_trade")
data class OrderTrade(
    @PrimaryKey @ColumnInfo(name = "order_id") val orderId: String, //订单ID
    var orderStatus: String, //订单状态
    var orderEvent: String,//订单事件
    val skuType: Int, //订单类型
    var payerOrderId: String,//支付平台订单号
    var notifyJson: String,//订单通知json
    val timestamp:Long,//时间戳
)
