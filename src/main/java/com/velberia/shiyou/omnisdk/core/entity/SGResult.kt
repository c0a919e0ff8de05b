package com.velberia.shiyou.omnisdk.core.entity

import com.google.gson.annotations.SerializedName

/**
 * The SDK server's answer: code 0 is success, reason tells why not, result carries the data.
 */
data class SGResult<T>(
    @SerializedName("code") val code: Int,
    @SerializedName("reason") val reason: String,
    @SerializedName("result") val result: T?
)
