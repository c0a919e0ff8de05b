package com.velberia.shiyou.omnisdk.api.callback

/**
 * 退出回调
 */
interface ExitCallback {
    /**
     * @param showExitUi 是否显示退出UI
     */
    fun onExit(showExitUi: Boolean)
}
