package com.velberia.shiyou.omnisdk.core.entity

/**
 * The game's role, as the data plug-ins and the channel report it. roleCreateTime is in seconds.
 */
data class RoleInfo(
    val uid: String,
    val roleId: String,
    val roleLevel: String,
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
