package com.velberia.shiyou.omnisdk.core.entity

/**
 * Indexed by the `image_type` value of a share request, so the order counts.
 */
enum class ShareImageType { LOCAL, NETWORK, SCREENSHOT, NO }
