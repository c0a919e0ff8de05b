package com.velberia.shiyou.omnisdk.api.callback

import com.velberia.shiyou.omnisdk.api.entity.Order

/** 支付结果的监听器 */
interface PayNotifier {

    /**
     * 支付成功
     * @param sdkCodeMsg    SDK返回码和信息
     * @param order         [Order]
     */
    fun onSuccess(sdkCodeMsg: Pair<Int, String>, order: Order)

    /** 支付取消 */
    fun onCancel()

    /**
     * 支付失败
     * @param sdkCodeMsg    SDK支付相关错误码
     * @param channelCodeMsg    渠道支付相关错误码
     * @param order         [Order]
     */
    fun onFailure(sdkCodeMsg: Pair<Int, String>, channelCodeMsg: Pair<Int, String>?, order: Order)
}
