/*
 * Holds one permission dialog's texts: its title, rationale, and ok and cancel button labels.
 */
package com.velberia.shiyou.omnisdk.api.entity

import com.google.gson.annotations.SerializedName

data class PermissionRationaleModel(
    @SerializedName("title") val title: String,
    @SerializedName("rationale") val rationale: String,
    @SerializedName("ok") val ok: String,
    @SerializedName("cancel") val cancel: String
)
