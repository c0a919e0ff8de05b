/*
 * Gson-mapped token record marked Serializable. Every field has a default, so Kotlin gives it a
 * no-argument constructor, and fields missing from the JSON keep those defaults.
 */
package com.velberia.shiyou.omnisdk.core.entity

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class AccessToken(
    @SerializedName("uid")
    val uid: String = "",
    @SerializedName("createTime")
    val createTime: Long = 0,
    @SerializedName("expireTime")
    val expireTime: Long = 0,
    @SerializedName("id")
    val id: String = "",

    @SerializedName("newUser")
    val newUser: Boolean = false,

    @SerializedName("verifySign")
    val verifySign: String = "",

    @SerializedName("verifyTimestamp")
    val verifyTimestamp: Long = 0
) : Serializable
