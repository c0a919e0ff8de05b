package com.velberia.shiyou.omnisdk.api.entity

/**
 * 角色信息。All fields are strings; roleLevel can be updated in place when the role levels up.
 */
data class RoleInfo(
    val uid: String,
    val roleId: String,
    var roleLevel: String,
    val roleName: String,
    val roleType: String,
    val roleVipLevel: String,
    val roleFigure: String,
    val roleCreateTime: String,
    val serverId: String,
    val serverName: String,
    val zoneId: String,
    val zoneName: String,
    val accountAgeInGame: String,
    val ageInGame: String,
    val balance: String,
    val gender: String,
    val partyName: String,
    val ext: String
)
