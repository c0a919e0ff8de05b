/*
 * Declares a payment listener with success, failure and cancel outcomes; the order may be null on
 * both success and failure.
 */
package com.velberia.shiyou.omnisdk.project.callback

import com.velberia.shiyou.omnisdk.core.entity.Order
import kotlin.Pair

/**
 * 支付回调
 */
interface PayNotifier{
    fun onSuccess(sdkCodeMsg: Pair<Int, String>, order: Order?)
    /**
     * The SDK pair is always present, but the channel pair is nullable, so implementers must
     * handle a failure that has no channel code.
     */
    fun onFailure(sdkCodeMsg: Pair<Int, String>, channelCodeMsg: Pair<Int, String>?, order: Order?)
    /**
     * 用户取消
     */
    fun onCancel()
}
