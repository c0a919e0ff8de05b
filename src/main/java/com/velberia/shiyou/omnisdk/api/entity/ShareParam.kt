package com.velberia.shiyou.omnisdk.api.entity

/**
 * 分享参数
 * @param imageUri 本地路径或网络地址，按 imageType 解读
 */
data class ShareParam(
    val type: ShareType,
    val title: String,
    val description: String,
    val link: String,
    val imageType: ShareImageType,
    val imageUri: String
)
