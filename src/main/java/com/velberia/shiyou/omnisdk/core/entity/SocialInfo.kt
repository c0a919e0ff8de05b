/*
 * Immutable Gson-mapped social profile record: an id, an image URL with its width and height, a
 * gender string and a nickname.
 */
package com.velberia.shiyou.omnisdk.core.entity

import com.google.gson.annotations.SerializedName

data class SocialInfo(
    @SerializedName("id")
    val id: String,
    @SerializedName("imageUrl")
    val imageUrl: String,
    @SerializedName("width")
    val width: Int,
    @SerializedName("height")
    val height: Int,
    @SerializedName("gender")
    val gender: String,
    @SerializedName("nickName")
    val nickName: String
)
