/*
 * Declares a listener for account operations: each successful operation has its own method with no
 * arguments, while every failure goes through one method that names the operation type and carries
 * separate SDK and channel code-and-message pairs.
 */
package com.velberia.shiyou.omnisdk.project.callback

import com.velberia.shiyou.omnisdk.core.bus.entity.AccountResult
import kotlin.Pair

/**
 * 账号相关的回调
 */
interface AccountNotifier {
    fun onLoginSuccess()
    fun onLogoutSuccess()
    fun onBindSuccess()
    fun onSwitchSuccess()
    fun onRestoreSuccess()
    fun onDeleteSuccess()
    fun onKickedOut(forceLogout: Boolean)
    /**
     * 相关操作失败
     */
    fun onFailure(type: AccountResult.Type, sdkFailureResult: Pair<Int, String>,
                  channelFailureResult: Pair<Int, String>)
}
