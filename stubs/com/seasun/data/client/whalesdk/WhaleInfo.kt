/*
 * Stand-in for the Seasun Whale analytics SDK's info classes (no registry serves that SDK): plain
 * value holders with the fields the SDK's whale plug-in fills. WhaleSDK records them with its events.
 */
package com.seasun.data.client.whalesdk

import java.util.Date

data class MissionInfo(val missionId: String, val missionName: String, val doMissionTimes: Int, val roleCurrentPower: Int)

data class VirtualCurrencyInfo(val amount: Int, val gameTradeNo: String, val virtualCurrencyType: String, val virtualCurrencyTotal: Int)

data class VirtualCurrencyGainInfo(
    val amount: Int, val gameTradeNo: String, val virtualCurrencyType: String, val virtualCurrencyTotal: Int,
    val gainChannel: String, val gainChannelType: String
)

data class VirtualCurrencyConsumeInfo(
    val amount: Int, val gameTradeNo: String, val virtualCurrencyType: String, val virtualCurrencyTotal: Int,
    val itemNum: Int, val itemName: String, val itemType: String
)

data class FunCodeInfo(val funCode: String, val funCodeDesc: String, val funCodeType: String, val funCodeBatchId: String)

data class PayResult(
    val code: Int, val message: String, val gameTradeNo: String, val platTradeNo: String,
    val channelCode: String, val channelMessage: String?
)

data class PayInfo(
    var productId: String? = null, var payAmount: Int = 0, var uid: String? = null, var gameTradeNo: String? = null,
    var additionalParams: String? = null, var currencyName: String? = null, var customInfo: String? = null,
    var gameCallbackUrl: String? = null, var partyName: String? = null, var productDesc: String? = null,
    var productName: String? = null, var productQuantity: Int = 0, var productUnit: String? = null,
    var zoneId: String? = null, var productUnitPrice: Int = 0, var serverId: String? = null,
    var virtualCurrencyBalance: String? = null, var roleId: String? = null, var roleLevel: String? = null,
    var roleVipLevel: String? = null, var roleName: String? = null, var totalAmount: Int = 0
)

data class RoleInfo(
    var uid: String? = null, var balance: String? = null, var roleId: String? = null, var roleName: String? = null,
    var roleLevel: String? = null, var roleVipLevel: String? = null, var roleCreateTime: Date? = null,
    var roleFigure: String? = null, var zoneName: String? = null, var zoneId: String? = null,
    var roleType: String? = null, var serverName: String? = null, var serverId: String? = null,
    var gender: String? = null, var ageInGame: String? = null, var accountAgeInGame: String? = null,
    var ext: String? = null, var partyName: String? = null
)
