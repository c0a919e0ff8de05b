package com.velberia.shiyou.omnisdk.api.entity

/**
 * 角色信息。All fields are strings; roleLevel can be updated in place when the role levels up.
 * The order is DataReportSDK.onSetRoleInfo's, its one caller.
 */
data class RoleInfo(
    val uid: String,
    val roleId: String,
    val roleName: String,
    var roleLevel: String,
    val serverId: String,
    val serverName: String,
    val zoneId: String,
    val zoneName: String,
    val roleType: String,
    val roleFigure: String,
    val accountAgeInGame: String,
    val ageInGame: String,
    val balance: String,
    val gender: String,
    val roleCreateTime: String,
    val ext: String,
    val partyName: String,
    val roleVipLevel: String
)
