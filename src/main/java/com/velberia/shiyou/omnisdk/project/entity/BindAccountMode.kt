/*
 * Gives each bind mode an integer modeValue, from 0 up to 3.
 */
package com.velberia.shiyou.omnisdk.project.entity

/** 绑定账号方式，NONE 表示不支持绑定 */
enum class BindAccountMode(val modeValue: Int) {
    NONE(0),
    CHANNEL_AND_SDK_INTEGRATED(2),
    SDK_SINGLETON(3)
}
