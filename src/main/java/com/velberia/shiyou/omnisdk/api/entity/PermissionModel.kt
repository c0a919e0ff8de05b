/*
 * Describes a permission request read from JSON: the permission names in group, plus optional
 * apply, special and guide dialog texts.
 */
package com.velberia.shiyou.omnisdk.api.entity

import com.google.gson.annotations.SerializedName

data class PermissionModel(
    @SerializedName("group") val group: List<String> = emptyList(),
    @SerializedName("applyDialog") val applyDialog: PermissionRationaleModel?,
    @SerializedName("specialDialog") val specialDialog: PermissionRationaleModel?,
    @SerializedName("guideDialog") val guideDialog: PermissionRationaleModel?
)
