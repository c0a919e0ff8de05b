/*
 * Helpers that inspect a User and build User objects from login responses through UserBuilder.
 * Channel users get the channel's user map serialized into extJson before the login result is
 * applied. On the CN platform that map is first used to set tokenId from auth_token and may gain a
 * certification entry.
 */
package com.velberia.shiyou.omnisdk.plugin.account.utils

import com.velberia.shiyou.omnisdk.basic.LogUtils
import com.velberia.shiyou.omnisdk.basic.toJson
import com.velberia.shiyou.omnisdk.core.entity.LoginResult
import com.velberia.shiyou.omnisdk.core.entity.LoginResultNew
import com.velberia.shiyou.omnisdk.core.entity.User
import com.velberia.shiyou.omnisdk.plugin.account.OmniLoginType

private const val TAG = "UserUtil# "

fun getSupportLoginTypeSize(user: User): Int {
    // Counts the comma-separated entries; an empty string still splits into one element, so the
    // result is at least 1.
    return user.supportLoginType.split(",").size
}

fun User?.canSilentTokenLogin(): Boolean {
    // Returns false for a null receiver; otherwise both authUserId and tokenId must be non-blank.
    return this != null && (this.authUserId.isNotBlank() && this.tokenId.isNotBlank())
}

fun User.isGuestUser(): Boolean {
    return this.type == OmniLoginType.GUEST
}

fun User.isNotGuestUser(): Boolean {
    return !this.isGuestUser()
}

fun buildGuestUserWithLoginResult(loginResult: LoginResultNew): User {
    val guestUser = UserBuilder().apply {
        this.populatedWithLoginResultNew(loginResult)
    }.build()

    return guestUser
}


fun buildChannelUserWithLoginResult(
    type: Int,
    channelUserInfo: MutableMap<String, Any>,
    loginResult: LoginResult
): User {
    // The type argument goes to UserBuilder, unlike the New variant, which uses the no-argument
    // builder.
    val channelUser = UserBuilder(type).apply {

        if (ConfigUtil.isCnPlatform) {
            // 国内平台使用渠道返回的 auth_token 作为 tokenId
            (channelUserInfo["auth_token"]?.toString() ?: "")
                .also { tokenId = it }
                .also { LogUtils.i(TAG, "tokenId(auth_token) = $tokenId") }

            // 登录结果中存在 certification 字段时，一并写入渠道用户信息
            val certification  = loginResult.certification
            if (certification != null) {
                LogUtils.i(TAG, "certification = $certification")
              // This writes into the caller's map, so the certification is included in extJson
              // below and stays visible to the caller.
              channelUserInfo["certification"] =  certification
            }
        }
        // 将渠道的用户信息保存为扩展字段
        extJson = channelUserInfo.toJson()
        populatedWithLoginResult(loginResult)

    }.build()

    return channelUser
}

fun buildChannelUserWithLoginResultNew(
    channelUserInfo: MutableMap<String, Any>,
    loginResult: LoginResultNew
): User {
    val channelUser = UserBuilder().apply {

        // 将渠道的用户信息保存为扩展字段
        extJson = channelUserInfo.toJson()
        populatedWithLoginResultNew(loginResult)

    }.build()


    return channelUser
}
