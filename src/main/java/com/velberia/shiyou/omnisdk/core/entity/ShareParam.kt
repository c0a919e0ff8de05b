package com.velberia.shiyou.omnisdk.core.entity

/**
 * What to share; imageUri is read according to imageType.
 */
data class ShareParam(
    val type: ShareType,
    val title: String,
    val description: String,
    val link: String,
    val imageType: ShareImageType,
    val imageUri: String
)
