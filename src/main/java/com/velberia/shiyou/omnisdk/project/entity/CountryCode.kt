/*
 * Pairs a numeric code and a message with an optional payload, read from the JSON key "data" into
 * codeData.
 */
package com.velberia.shiyou.omnisdk.project.entity

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class CountryCode(val code: Int, val msg: String, @SerializedName("data") val codeData: CodeData?) : Serializable
