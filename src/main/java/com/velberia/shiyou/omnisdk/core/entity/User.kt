/*
 * Defines the Room row kept in the "user" table, keyed by authUserId. Several properties are
 * stored under column names that differ from their own, so queries must use the column names:
 * isLatest is stored as loggedInTime and tokenCreateTimestamp as loginTime. Properties without
 * @ColumnInfo, such as email or extJson, use their own names as columns.
 */
package com.velberia.shiyou.omnisdk.core.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey

@Entity(tableName = "user")
data class User(
    @PrimaryKey @ColumnInfo(name = "userId") val authUserId: String,
    @ColumnInfo(name = "user_id") val cpUid: String = "",
    @ColumnInfo(name = "user_type") val type: Int = 0,
    @ColumnInfo(name = "loggedInTime") val isLatest: Boolean = false,
    @ColumnInfo(name = "user_token") val tokenId: String = "",
    @ColumnInfo(name = "loginTime") val tokenCreateTimestamp: Long = 0,
    val tokenExpireTimestamp: Long = 0,
    val isNew: Boolean = false,
    val showName: String = "",
    val email: String = "",
    val password: String = "",
    val phone: String = "",
    val extJson: String = "",
    val verifySign: String = "",
    val verifyTimestamp: Long = 0,
    var state: Int = 0,
    var lastLoginTimestamp: Long = System.currentTimeMillis() / 1000,
    val supportLoginType: String,
    val providerAccountInfos: String
) {
    // Without verification data: verifySign is empty and verifyTimestamp is 0
    @Ignore
    constructor(
        authUserId: String,
        cpUid: String,
        type: Int,
        isLatest: Boolean,
        tokenId: String,
        tokenCreateTimestamp: Long,
        tokenExpireTimestamp: Long,
        isNew: Boolean,
        showName: String,
        email: String,
        password: String,
        phone: String,
        extJson: String,
        state: Int,
        lastLoginTimestamp: Long,
        supportLoginType: String,
        providerAccountInfos: String
    ) : this(
        authUserId,
        cpUid,
        type,
        isLatest,
        tokenId,
        tokenCreateTimestamp,
        tokenExpireTimestamp,
        isNew,
        showName,
        email,
        password,
        phone,
        extJson,
        "",
        0L,
        state,
        lastLoginTimestamp,
        supportLoginType,
        providerAccountInfos
    )
}
