/*
 * Carries the placement identifier that an ad preload result refers to.
 */
package com.velberia.shiyou.omnisdk.core.entity.result

data class SdkPreloadAdResult(
    val placementId: String
)
