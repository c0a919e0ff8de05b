/*
 * Each switch mode's modeValue equals its ordinal, 0 through 3.
 */
package com.velberia.shiyou.omnisdk.project.entity

/** 切换账号方式，NONE 表示不支持切换 */
enum class SwitchAccountMode(val modeValue: Int) {
    NONE(0),
    CHANNEL_SINGLETON(1),
    CHANNEL_AND_SDK_INTEGRATED(2),
    SDK_SINGLETON(3)
}
