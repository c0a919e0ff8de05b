package com.velberia.shiyou.omnisdk.core.entity

/**
 * The result of a rewarded-ad request; the SDK reads none of its fields.
 */
class RewardedAdInfo
