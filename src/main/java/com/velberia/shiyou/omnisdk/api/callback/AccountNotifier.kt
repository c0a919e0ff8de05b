/*
 * Declares the listener that account operations report to: one success callback each for login,
 * logout, bind and switch, a single failure callback tagged with a Type, and a kick-out notice.
 */
package com.velberia.shiyou.omnisdk.api.callback

/** 账号操作的监听器，如登录、注销、绑定等 */
interface AccountNotifier {

    /**
     * DELETE and RESTORE have no success callback here, so onFailure is their only callback in
     * this interface.
     */
    enum class Type {
        LOGIN,
        LOGOUT,
        BIND,
        SWITCH,
        DELETE,
        RESTORE
    }

    /** 登录成功 */
    fun onLoginSuccess()
    /** 登出成功 */
    fun onLogoutSuccess()
    /** 绑定成功 */
    fun onBindSuccess()
    /** 切换成功 */
    fun onSwitchSuccess()
    /** 操作失败，sdkFailureResult为SDK错误码和错误信息，channelFailureResult为渠道错误码和错误信息 */
    fun onFailure(type: Type?, sdkFailureResult: Pair<Int, String>?, channelFailureResult: Pair<Int, String>?)

    /**
     * 当前账号被踢下线时的回调
     */
    fun onKickedOut(forceLogout: Boolean)
}
