/*
 * Carries a user's account summary as a Gson-mapped value that is also java.io.Serializable, so it
 * can be parsed from JSON and passed through Java serialization.
 */
package com.velberia.shiyou.omnisdk.core.entity

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Every parameter has a default, so UserInfo() is valid. Java serialization fails if extData holds
 * a non-Serializable object.
 */
data class UserInfo(
    /*
        用户的uid
     */
    @SerializedName("uid")
    val uid: String = "",
    /*
        用户在CP的uid
     */
    @SerializedName("cpUid")
    val cpUid: String = "",
    /*
        用户的名字
     */
    @SerializedName("showName")
    val showName: String = "",
    /*
        用户的手机号
     */
    @SerializedName("phone")
    val phone: String = "",
    /*
        用户帐号的关系类型
     */
    @SerializedName("relateType")
    val relateType: Int = 0,
    /*
        用户帐号的扩展数据
     */
    @SerializedName("extData")
    val extData: Any? = null,
    @SerializedName("state")
    val state: Int = 0
) : Serializable
