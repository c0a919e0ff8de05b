package com.velberia.shiyou.omnisdk.api.entity

import com.google.gson.annotations.SerializedName

/**
 * 申请权限model
 *
 * @param showDialog 显示授权弹窗
 * @param timeLimit 授权时间
 * @param permissions 申请授权的权限列表
 */
data class PermissionRequestModel(

    @SerializedName(value = "showDialog")
    val showDialog: Boolean = false,

    @SerializedName(value = "timeLimit")
    val timeLimit: Int = -1,

    @SerializedName(value = "permissions")
    val permissions: List<PermissionModel> = emptyList()
)
