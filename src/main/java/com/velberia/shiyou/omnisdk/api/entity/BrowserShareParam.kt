/*
 * Holds the share settings that BrowserParams carries in its share_param field, mapped to and from
 * JSON by Gson through the SerializedName keys.
 */
package com.velberia.shiyou.omnisdk.api.entity

import com.google.gson.annotations.SerializedName

data class BrowserShareParam(
    @SerializedName("platform")
    val platform: String,  // 分享平台

    @SerializedName("share_type")
    val shareType: Int,  // 分享类型

    @SerializedName("image_type")
    val imageType: Int,  // 图片类型

    @SerializedName("image_uri")
    val imageUri: Int,

    @SerializedName("title")
    val title: String,

    @SerializedName("content")
    val content: String,

    @SerializedName("url")
    val url: String
)
