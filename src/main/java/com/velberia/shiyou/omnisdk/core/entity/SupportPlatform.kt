package com.velberia.shiyou.omnisdk.core.entity

/**
 * The project config's `support` value, upper-cased: OMNI_EN and SG are overseas, OMNI_CN and XG
 * China.
 */
enum class SupportPlatform { OMNI_EN, SG, OMNI_CN, XG }
