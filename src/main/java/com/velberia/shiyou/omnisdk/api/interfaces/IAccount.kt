package com.velberia.shiyou.omnisdk.api.interfaces

import android.app.Activity
import android.content.Context

import com.velberia.shiyou.omnisdk.api.callback.AccountNotifier

/**
 * login, bindAccount, switchAccount and logout return nothing, so their results cannot come from
 * the call itself. setAccountNotifier takes the listener.
 */
interface IAccount {

    /**
     * 登录接口
     * @param activity
     * @param loginParam
     */
    fun login(activity: Activity, loginParam: Map<String, String>)

    /**
     * 绑定账号
     * @param activity
     * @param bindParam
     */
    fun bindAccount(activity: Activity, bindParam: Map<String, String>)

    /**
     * 切换账号
     * @param activity
     * @param switchParam
     */
    fun switchAccount(activity: Activity, switchParam: Map<String, String>)

    /**
     * 登出
     */
    fun logout(activity: Activity)

    /**
     * 设置账号监听
     * @param notifier
     */
    fun setAccountNotifier(notifier: AccountNotifier)

    /**
     * 获取用户信息
     * @return String
     */
    fun getUserInfo(): String?

    /**
     * 获取登录方式
     * @param context
     * @return
     */
    fun getAccountMode(context: Context): Int

    /**
     * 获取切换方式
     * @param context
     * @return
     */
    fun getSwitchAccountMode(context: Context): Int


    /**
     * 获取绑定方式
     * @param context
     * @return
     */
    fun getBindAccountMode(context: Context): Int
}
