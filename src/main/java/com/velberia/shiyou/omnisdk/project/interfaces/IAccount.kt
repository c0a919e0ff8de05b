/*
 * Declares the account operations a channel provides. Login, logout, switch, bind and the ban
 * calls return nothing; as the notes on login and logout say, results come back through the
 * AccountNotifier given to setAccountNotifier, so it should be set before them.
 */
package com.velberia.shiyou.omnisdk.project.interfaces

import android.app.Activity
import android.content.Context
import com.velberia.shiyou.omnisdk.project.callback.AccountNotifier

/**
 * @desc : s账号开放能力接口
 */
interface IAccount {
    // 设置账号回调
    fun setAccountNotifier(notifier: AccountNotifier)
    // 用户登录 onLogin返回
    fun login(activity: Activity, loginParam: Map<String, String>)
    // 获取用户信息
    fun getUserInfo(): String?
    // 用户登出 登出成功需回调 onLogout
    fun logout(activity: Activity)
    // 切换账号
    fun switchAccount(activity: Activity, switchParam: Map<String, String>)
    // 账号绑定
    fun bindAccount(activity: Activity, bindParam: Map<String, String>)
    // 封禁与解封
    fun deleteAccount(activity: Activity, isCustomUI: Boolean)
    /**
     * Takes the same Activity and isCustomUI flag as deleteAccount, so both can share one UI
     * choice.
     */
    fun restoreAccount(activity: Activity, isCustomUI: Boolean)
    // 获取接口模式
    fun getAccountMode(context: Context): Int
    fun getSwitchAccountMode(context: Context): Int
    fun getBindAccountMode(context: Context): Int
}
