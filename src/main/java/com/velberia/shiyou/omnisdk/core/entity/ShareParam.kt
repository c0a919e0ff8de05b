package com.velberia.shiyou.omnisdk.core.entity

import java.io.Serializable

/**
 * What to share; imageUri is read according to imageType, and ShareManager replaces it with the
 * content URI it shares. Serializable, as the share entry screen receives it in its intent.
 */
data class ShareParam(
    val type: ShareType,
    val title: String,
    val description: String,
    val link: String,
    val imageType: ShareImageType,
    var imageUri: String
) : Serializable
