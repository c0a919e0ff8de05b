/*
 * Declares the account operations an implementation must provide: login, logout, switching,
 * binding, deleting and restoring. Every call takes the current Activity and returns Unit, so no
 * result comes back to the caller from these methods.
 */
package com.velberia.shiyou.omnisdk.core.interfaces

import android.app.Activity

/**
 * Login, switch and bind take free-form string maps, while delete and restore take only a flag
 * choosing custom UI.
 */
interface IAccount {
    /**
     * 登录接口
     */
    fun login(activity: Activity, loginParam: Map<String, String>)

    /**
     * 登出接口
     */
    fun logout(activity: Activity)

    /**
     * 切换账号接口
     */
    fun switchAccount(activity: Activity, switchParam: Map<String, String>)

    /**
     * 绑定账号接口
     */
    fun bindAccount(activity: Activity, bindParam: Map<String, String>)

    /**
     * 删除账号接口
     */
    fun deleteAccount(activity: Activity, isCustomUI: Boolean)

    /**
     * 恢复账号接口
     */
    fun restoreAccount(activity: Activity, isCustomUI: Boolean)
}
