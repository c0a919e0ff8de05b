/*
 * Holds one user's login result as an immutable data class. Gson maps JSON keys to fields through
 * @SerializedName, so some property names differ from the keys they read.
 */
package com.velberia.shiyou.omnisdk.api.entity

import com.google.gson.annotations.SerializedName

/**
 * tokenId reads the JSON key "token" and extData reads "ext". Only extData and verifySign are
 * declared nullable.
 */
data class UserInfo(
        @SerializedName("uid")
        val uid: String, //内部用户id
        @SerializedName("cpUid")
        val cpUid: String, //游戏用户id
        @SerializedName("type")
        val type: Int, //登录方式
        @SerializedName("token")
        val tokenId: String, // 登录时使用的token
        @SerializedName("showName")
        val showName: String, //用户呢称
        @SerializedName("certification")
        val certification: String, //游戏实名状态
        @SerializedName("isRelated")
        val isRelated: Boolean, // 是否成功游戏跨端
        @SerializedName("ext")
        val extData: Any?, // 登录返回的扩展字段信息
        @SerializedName("verifySign")
        val verifySign: String?, //  防沉迷token
        @SerializedName("verifyTimestamp")
        val verifyTimestamp: Long
)
