/*
 * Gathers user fields from several sources and turns them into a new User when build() is called.
 * The sources are an existing User, the access token and user info in LoginResult, a
 * LoginResultNew, or a logged-in User passed to updateUser. Most populate methods overwrite a
 * field only when the incoming string is non-blank or the timestamp is positive, so values set
 * earlier survive partial input. populatedWithLoginResult hands its userInfo to
 * populatedWithUserInfo, which merges into extJson instead of replacing it. The order of populate
 * calls decides which value wins.
 */
package com.velberia.shiyou.omnisdk.plugin.account.utils

import android.util.Log
import com.google.gson.Gson
import com.velberia.shiyou.omnisdk.basic.build.DEBUG_MODE
import com.velberia.shiyou.omnisdk.basic.toJson
import com.velberia.shiyou.omnisdk.basic.toMap
import com.velberia.shiyou.omnisdk.core.entity.LoginResult
import com.velberia.shiyou.omnisdk.core.entity.LoginResultNew
import com.velberia.shiyou.omnisdk.core.entity.User
import com.velberia.shiyou.omnisdk.core.entity.UserInfo
import com.velberia.shiyou.omnisdk.plugin.account.getAccountTypeValue

/**
 * 1. user对象的构建器
 */
class UserBuilder(userType: Int = 0) {

    /**
     * Copies every User field except isLatest and providerAccountInfos, so a copied builder starts
     * with isLatest true and providerAccountInfos empty.
     */
    constructor(user: User) : this(user.type) {
        this.authUserId = user.authUserId
        this.cpUid = user.cpUid
        this.tokenId = user.tokenId
        this.tokenCreateTimestamp = user.tokenCreateTimestamp
        this.tokenExpireTimestamp = user.tokenExpireTimestamp
        this.isNew = user.isNew
        this.showName = user.showName
        this.email = user.email
        this.password = user.password
        this.phone = user.phone
        this.extJson = user.extJson
        this.verifySign = user.verifySign
        this.verifyTimestamp = user.verifyTimestamp
        this.state = user.state
        this.supportLoginType = user.supportLoginType
    }

    var authUserId = ""
    var cpUid = ""
    /**
     * Starts from the constructor argument, 0 by default. populatedWithLoginResultNew and
     * updateUser overwrite it.
     */
    var type = userType
    var isLatest = true

    var tokenId = ""
    var tokenCreateTimestamp: Long = 0L
    var tokenExpireTimestamp: Long = 0L

    var isNew = false
    var showName = ""
    var email = ""
    var password = ""
    var phone = ""

    var extJson = ""

    var verifySign = ""
    var verifyTimestamp: Long = 0L

    var state = 0
    var supportLoginType = ""
    var providerAccountInfos = ""

    fun populatedWithLoginResult(loginResult: LoginResult) {

        // If accessToken is null, none of these fields change. For example, a createTime of 0
        // leaves an earlier tokenCreateTimestamp in place.
        loginResult.accessToken?.let { accessToken ->
            if (!accessToken.uid.isNullOrBlank()) {
                authUserId = accessToken.uid
            }
            if (!accessToken.id.isNullOrBlank()) {
                tokenId = accessToken.id
            }
            if (accessToken.createTime > 0) {
                tokenCreateTimestamp = accessToken.createTime
            }
            if (accessToken.expireTime > 0) {
                tokenExpireTimestamp = accessToken.expireTime
            }

            // Unlike the guarded fields around it, isNew always takes the token's value, even when
            // that value is false.
            isNew = accessToken.newUser

            if (!accessToken.verifySign.isNullOrBlank()) {
                verifySign = accessToken.verifySign
            }

            if (accessToken.verifyTimestamp > 0) {
                verifyTimestamp = accessToken.verifyTimestamp
            }

        }

        loginResult.userInfo?.let { userInfo ->
            populatedWithUserInfo(userInfo)
        }
    }


    /**
     * Unlike the other populate methods, this one assigns the ids, token, state and login types
     * without checking them first. Only showName and extJson are guarded.
     */
    fun populatedWithLoginResultNew(
        loginResult: LoginResultNew
    ) {
        // provider 主账号的 provider
        type = getAccountTypeValue(loginResult.currentProvider)

        // This loop only logs, and only in debug mode; it changes no builder state.
        loginResult.supportLoginType
            .forEach {
                if (DEBUG_MODE) {
                    Log.d("OmniSDK=> UserUtil# ", "supportLoginType  => $it")
                }
            }

        authUserId = loginResult.userId
        tokenId = loginResult.token
        // cpUid receives the same userId as authUserId on this path.
        cpUid = loginResult.userId

        if (!loginResult.providerUserName.isNullOrEmpty()) {
            showName = loginResult.providerUserName
        }

        // Here extJson is replaced as a whole, not merged as in populatedWithUserInfo.
        loginResult.extData?.let {
            extJson = it.toJson()
        }


        // verifySign reuses the token string, and verifyTimestamp is left as it was.
        verifySign = loginResult.token

        state = loginResult.state
        // The list ["a","b"] is stored as "a,b", and an empty list is stored as "".
        supportLoginType = loginResult.supportLoginType.joinToString(",")
        // Gson serializes the whole providerAccountInfos value into one JSON string.
        providerAccountInfos = Gson().toJson(loginResult.providerAccountInfos)
    }

    fun populatedWithUserInfo(userInfo: UserInfo) {
        if (!userInfo.cpUid.isNullOrBlank()) {
            cpUid = userInfo.cpUid
        }

        if (!userInfo.showName.isNullOrBlank()) {
            showName = userInfo.showName
        }

        if (!userInfo.phone.isNullOrBlank()) {
            phone = userInfo.phone
        }

        // state is always overwritten, unlike the guarded string fields above.
        state = userInfo.state

        userInfo.extData?.let { extData ->
            //只更新extJson字段相同key对应的value
            val tmp = if (extJson.isBlank()) mutableMapOf() else extJson.toMap()?.toMutableMap() ?: mutableMapOf()
            // Only the user_ext_data key is set; other keys already in the map are kept. A String
            // value is stored as it is, and any other value is first converted with toJson.
            tmp["user_ext_data"] = if (extData is String) {
                extData
            } else {
                extData.toJson()
            }
            extJson = tmp.toJson()
        }
    }

    // 更新 User 对象
    fun updateUser(loggedInUser: User) {
        // authUserId and type are always taken from loggedInUser, and isNew and isLatest are
        // reset. Most other fields change only when loggedInUser has a non-blank or positive
        // value.
        authUserId = loggedInUser.authUserId
        isNew = false
        isLatest = true
        type = loggedInUser.type

        if (loggedInUser.cpUid.isNotBlank()) {
            cpUid = loggedInUser.cpUid
        }

        if (loggedInUser.tokenId.isNotBlank()) {
            tokenId = loggedInUser.tokenId
        }
        if (loggedInUser.tokenCreateTimestamp > 0) {
            tokenCreateTimestamp = loggedInUser.tokenCreateTimestamp
        }
        if (loggedInUser.tokenExpireTimestamp > 0) {
            tokenExpireTimestamp = loggedInUser.tokenExpireTimestamp
        }
        if (loggedInUser.showName.isNotBlank()) {
            showName = loggedInUser.showName
        }
        if (loggedInUser.email.isNotBlank()) {
            email = loggedInUser.email
        }
        if (loggedInUser.password.isNotBlank()) {
            password = loggedInUser.password
        }
        if (loggedInUser.phone.isNotBlank()) {
            phone = loggedInUser.phone
        }
        if (loggedInUser.extJson.isNotBlank()) {
            extJson = loggedInUser.extJson
        }
        if (loggedInUser.verifySign.isNotBlank()) {
            verifySign = loggedInUser.verifySign
        }
        if (loggedInUser.verifyTimestamp > 0) {
            verifyTimestamp = loggedInUser.verifyTimestamp
        }
        // These three fields are copied without any check, so blank values from loggedInUser
        // replace the builder's values.
        state = loggedInUser.state
        supportLoginType = loggedInUser.supportLoginType
        providerAccountInfos = loggedInUser.providerAccountInfos
    }

    /**
     * Every field is a String, Long, Int or Boolean, so later changes to the builder do not affect
     * a User already returned.
     */
    fun build(): User {
        return User(
            authUserId = authUserId,
            cpUid = cpUid,
            type = type,
            isLatest = isLatest,
            tokenId = tokenId,
            tokenCreateTimestamp = tokenCreateTimestamp,
            tokenExpireTimestamp = tokenExpireTimestamp,
            isNew = isNew,
            showName = showName,
            email = email,
            password = password,
            phone = phone,
            extJson = extJson,
            verifySign = verifySign,
            verifyTimestamp = verifyTimestamp,
            state = state,
            supportLoginType = supportLoginType,
            providerAccountInfos = providerAccountInfos,
        )
    }

    /**
     * Converts between a list and the comma-joined form that supportLoginType uses.
     */
    class SupportLoginTypeConverter {
        /**
         * An empty string splits into a list holding one empty string, not an empty list. So an
         * empty list does not survive a round trip through fromList and fromString.
         */
        fun fromString(value: String): List<String> {
            // 将逗号分隔的字符串转换回字符串列表
            return value.split(",")
        }

        fun fromList(list: List<String>): String {
            // 将字符串列表转换为逗号分隔的字符串
            return list.joinToString(",")
        }
    }

}
