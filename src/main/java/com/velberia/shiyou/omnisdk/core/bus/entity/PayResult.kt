package com.velberia.shiyou.omnisdk.core.bus.entity

import com.velberia.shiyou.omnisdk.core.entity.Order

/**
 * 支付结果
 * */
data class PayResult(
    val sdkCodeMsg: Pair<Int, String>,
    val channelCodeMsg: Pair<Int, String>?,
    val order: Order? = null,
    val verifyService: Boolean = false
)
