/*
 * Gson-mapped privacy notice holding its title and content strings.
 */
package com.velberia.shiyou.omnisdk.core.entity

import com.google.gson.annotations.SerializedName

data class PrivacyData(
    @SerializedName("content")
    val content: String,
    @SerializedName("title")
    val title: String
)
