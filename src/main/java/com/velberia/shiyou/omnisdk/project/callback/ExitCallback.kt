/*
 * Declares a single exit callback whose only argument is the showExitUi flag.
 */
package com.velberia.shiyou.omnisdk.project.callback

/**
 * 退出游戏的回调
 */
interface ExitCallback {

    fun onExit(showExitUi: Boolean)
}
