package com.velberia.shiyou.omnisdk.core.entity

/**
 * Only supportLoginType and providerAccountInfos lack defaults, so every caller must supply them.
 * lastLoginTimestamp defaults to seconds, not milliseconds, taken when the object is built:
 * 1700000000123 ms becomes 1700000000. state and lastLoginTimestamp are var, and data-class equals
 * and hashCode include them, so changing either alters equality.
 */
data class User(
    val authUserId: String,
    val cpUid: String = "",
    val type: Int = 0,
    val isLatest: Boolean = false,
    val tokenId: String = "",
    val tokenCreateTimestamp: Long = 0,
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
