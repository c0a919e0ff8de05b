/*
 * Gson maps JSON keys data, desc and err here; privacyData is nullable.
 */
package com.velberia.shiyou.omnisdk.core.entity

import com.google.gson.annotations.SerializedName

data class PrivacyModel(
    @SerializedName("data")
    val privacyData: PrivacyData?,
    @SerializedName("desc")
    val desc: String,
    @SerializedName("err")
    val err: Int
)
