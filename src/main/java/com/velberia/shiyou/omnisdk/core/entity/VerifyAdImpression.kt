/*
 * Wraps one ad token, which Gson reads and writes under the JSON key ad_token.
 */
package com.velberia.shiyou.omnisdk.core.entity

import com.google.gson.annotations.SerializedName

data class VerifyAdImpression(
    @SerializedName("ad_token")
    val adToken: String,
)
