/*
 * Receives the signs found when the emulator check passes its threshold.
 */
package com.velberia.shiyou.omnisdk.project.callback

interface EmulatorCallback {
    /**
     * Called only when the device is judged to be an emulator, with the signs that were found.
     */
    fun onEmulator(emulatorInfo: String)
}
