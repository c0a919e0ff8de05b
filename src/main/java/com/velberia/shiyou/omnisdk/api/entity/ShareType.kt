/*
 * Selects the kind of content a ShareParam describes.
 */
package com.velberia.shiyou.omnisdk.api.entity

/** 分享类型 */
enum class ShareType {
    LINK,
    GROUP_LINK,
    IMAGE
}
