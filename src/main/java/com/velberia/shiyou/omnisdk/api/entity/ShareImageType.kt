/*
 * Tells the sharer how to read a ShareParam's imageUri.
 */
package com.velberia.shiyou.omnisdk.api.entity

/** 分享图片来源 */
enum class ShareImageType {
    LOCAL,
    NETWORK,
    SCREENSHOT,
    NO
}
