/*
 * Lets the game receive the emulator details the SDK detects.
 */
package com.velberia.shiyou.omnisdk.api.callback

/** 模拟器检测回调，只在判定为模拟器时调用 */
interface EmulatorCallback {
    fun onEmulator(emulatorInfo: String)
}
