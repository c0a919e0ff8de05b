package com.velberia.shiyou.omnisdk.core.entity

/**
 * Indexed by the `share_type` value of a share request, so the order counts.
 */
enum class ShareType { LINK, GROUP_LINK, IMAGE }
