package com.velberia.shiyou.omnisdk.api.entity

import com.google.gson.annotations.SerializedName

/**
 * 申请权限结果model
 *
 * @param allGranted 所有权限是否都已授权
 * @param deniedList 拒绝的权限列表
 * @param grantedList 同意的权限列表
 */
data class PermissionResultModel(

    @SerializedName(value = "allGranted")
    val allGranted: Boolean,

    @SerializedName(value = "deniedList")
    val deniedList: List<String>,

    @SerializedName(value = "grantedList")
    val grantedList: List<String>
)
