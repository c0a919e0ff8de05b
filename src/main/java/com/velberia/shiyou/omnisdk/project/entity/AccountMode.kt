/*
 * modeValue holds each login mode's integer, running from 1 to 3.
 */
package com.velberia.shiyou.omnisdk.project.entity

/** 登录方式：渠道独立、渠道与 SDK 集成、SDK 独立 */
enum class AccountMode(val modeValue: Int) {
    CHANNEL_SINGLETON(1),
    CHANNEL_AND_SDK_INTEGRATED(2),
    SDK_SINGLETON(3)
}
