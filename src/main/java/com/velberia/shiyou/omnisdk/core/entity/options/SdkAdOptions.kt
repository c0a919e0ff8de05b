/*
 * Carries the placement identifier that an ad request targets.
 */
package com.velberia.shiyou.omnisdk.core.entity.options

data class SdkAdOptions(
    val placementId: String
)
