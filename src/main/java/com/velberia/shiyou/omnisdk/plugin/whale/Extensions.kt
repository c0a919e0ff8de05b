/*
 * Maps the core SDK's payment and role entities onto the whale SDK's PayInfo, RoleInfo and
 * PayResult types, copying field by field. A payment request can be built from a full core
 * PayInfo, from a product plus an optional order, or from a trade number alone. The last two read
 * the uid from the user currently held by CoreAccountManager. The result builders pass the game
 * trade number before the platform one to the PayResult constructor, the reverse of their own
 * parameter order.
 */
package com.velberia.shiyou.omnisdk.plugin.whale

import com.velberia.shiyou.omnisdk.core.config.OmniResponseCode
import com.velberia.shiyou.omnisdk.core.entity.Order
import com.velberia.shiyou.omnisdk.core.entity.Product
import com.velberia.shiyou.omnisdk.core.manager.CoreAccountManager
import com.seasun.data.client.whalesdk.PayInfo
import com.seasun.data.client.whalesdk.PayResult
import com.seasun.data.client.whalesdk.RoleInfo
import java.util.Date

internal fun convert(payInfo: com.velberia.shiyou.omnisdk.core.entity.PayInfo): PayInfo {
    val info = PayInfo()

    info.productId = payInfo.productId
    info.payAmount = payInfo.payAmount.toInt()
    info.uid = payInfo.uid
    info.gameTradeNo = payInfo.gameTradeNo
    info.additionalParams = payInfo.additionalParams
    info.currencyName = payInfo.currencyName
    info.customInfo = payInfo.customInfo
    // The callback URL is not copied and is always set to empty here.
    info.gameCallbackUrl = ""
    info.partyName = payInfo.partyName
    info.productDesc = payInfo.productDesc
    info.productName = payInfo.productName
    info.productQuantity = payInfo.productQuantity
    info.productUnit = payInfo.productUnit
    info.zoneId = payInfo.zoneId
    info.productUnitPrice = payInfo.productUnitPrice.toInt()
    info.serverId = payInfo.serverId
    info.virtualCurrencyBalance = payInfo.virtualCurrencyBalance
    info.roleId = payInfo.roleId
    info.roleLevel = payInfo.roleLevel
    info.roleVipLevel = payInfo.roleVipLevel
    info.roleName = payInfo.roleName
    info.totalAmount = payInfo.totalAmount.toInt()

    return info
}

/**
 * Fields that Product lacks get fixed values: quantity 1, empty party name, unit and balance, and
 * totalAmount equal to payAmount.
 */
internal fun convert(product: Product, order: Order?): PayInfo {
    val payInfo = PayInfo()

    payInfo.productId = product.productId
    payInfo.payAmount = product.payAmount.toInt()
    // Null when no user is held.
    payInfo.uid = CoreAccountManager.instance.user?.cpUid
    payInfo.gameTradeNo = product.gameTradeNo
    payInfo.additionalParams = product.extJson
    payInfo.currencyName = product.currency
    // Without an order the custom info stays null.
    payInfo.customInfo = order?.extJson
    payInfo.gameCallbackUrl = product.gameCallbackUrl
    payInfo.partyName = ""
    payInfo.productDesc = product.productDesc
    payInfo.productName = product.productName
    payInfo.productQuantity = 1
    payInfo.productUnit = ""
    payInfo.zoneId = product.zoneId
    payInfo.productUnitPrice = product.productPrice.toInt()
    payInfo.serverId = product.serverId
    payInfo.virtualCurrencyBalance = ""
    payInfo.roleId = product.roleId
    payInfo.roleLevel = product.roleLevel
    payInfo.roleVipLevel = product.roleVipLevel
    payInfo.roleName = product.roleName
    payInfo.totalAmount = product.payAmount.toInt()

    return payInfo
}

/**
 * Carries only the trade number, the current uid, a zero amount and an empty currency; every other
 * field keeps PayInfo's default.
 */
internal fun convert(gameTradeNo: String): PayInfo {
    val payInfo = PayInfo()

    payInfo.uid = CoreAccountManager.instance.user?.cpUid
    payInfo.gameTradeNo = gameTradeNo
    payInfo.payAmount = 0
    payInfo.currencyName = ""

    return payInfo
}

internal fun convert(roleInfo: com.velberia.shiyou.omnisdk.core.entity.RoleInfo): RoleInfo {
    val info = RoleInfo()

    info.uid = roleInfo.uid
    info.balance = roleInfo.balance
    info.roleId = roleInfo.roleId
    info.roleName = roleInfo.roleName
    info.roleLevel = roleInfo.roleLevel
    info.roleVipLevel = roleInfo.roleVipLevel
    // Creation time arrives in seconds
    info.roleCreateTime = Date(roleInfo.roleCreateTime.toLong() * 1000)
    info.roleFigure = roleInfo.roleFigure
    info.zoneName = roleInfo.zoneName
    info.zoneId = roleInfo.zoneId
    info.roleType = roleInfo.roleType
    info.serverName = roleInfo.serverName
    info.serverId = roleInfo.serverId
    info.gender = roleInfo.gender
    info.ageInGame = roleInfo.ageInGame
    info.accountAgeInGame = roleInfo.accountAgeInGame
    info.ext = roleInfo.ext
    info.partyName = roleInfo.partyName

    return info
}

/**
 * The payCancel code and message fill both the SDK and channel fields, with the channel code given
 * as its decimal string; for example, code 3 gives "3".
 */
internal fun convertCancel(platTradeNo: String, gameTradeNo: String): PayResult {
    return PayResult(
            OmniResponseCode.payCancel.first,
            OmniResponseCode.payCancel.second,
            gameTradeNo,
            platTradeNo,
            OmniResponseCode.payCancel.first.toString(),
            OmniResponseCode.payCancel.second)
}

/**
 * With a null channelCodeMsg the channel code becomes the string "null", because Kotlin's toString
 * on a null receiver returns that, and the channel message is null.
 */
internal fun convert(
        platTradeNo: String,
        sdkCodeMsg: Pair<Int, String>,
        channelCodeMsg: Pair<Int, String>?,
        gameTradeNo: String
): PayResult {
    return PayResult(
            sdkCodeMsg.first,
            sdkCodeMsg.second,
            gameTradeNo,
            platTradeNo,
            channelCodeMsg?.first.toString(),
            channelCodeMsg?.second)
}
