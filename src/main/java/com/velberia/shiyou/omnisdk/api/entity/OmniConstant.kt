/*
 * Collects shared string keys for account and platform types, the invocation name for the SKU
 * details query, and result codes read from OmniResponseCode.
 */
package com.velberia.shiyou.omnisdk.api.entity

import com.velberia.shiyou.omnisdk.core.config.OmniResponseCode

object OmniConstant {
    // account
    const val accountType: String = "accountType" // 账号类型
    const val channelAccountType: String = "channelAccountType" // 渠道账号类型
    // 平台类型
    const val platformSystem: String = "system" // 系统平台
    const val platformGoogle: String = "google" // Google平台
    const val platformFacebook: String = "facebook" // Facebook平台
    // 执行context
    const val invokeQuerySkuDetailsList: String = "querySkuDetailsList" // 请求SKU详情列表（获取商品信息）
    // 返回码
    object ResultCode {
        /**
         * JvmField lets Java read OmniConstant.ResultCode.unspecified as a static field without a
         * getter.
         */
        @JvmField
        val unspecified: Int = OmniResponseCode.unspecified.first
        @JvmField
        val accountCancelled: Int = OmniResponseCode.accountCancelled.first
    }
}
