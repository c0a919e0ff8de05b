/*
 * Defines fixed string action keys for account operations, from login, user centre, switching and
 * binding through account deletion, its cancellation and the welcome page.
 */
package com.velberia.shiyou.omnisdk.plugin.account

object ACTION {
    /** 用户登录 */
    const val LOGIN = "login"

    /** 用户中心 */
    const val USER_CENTER = "user_center"

    /** 切换账号 */
    const val SWITCH = "switch"

    /** 账号绑定 */
    const val BIND = "bind"

    /** 删除账号 **/
    const val DELETE_ACCOUNT = "delete_account"

    /** 取消删除账号 **/
    const val CANCEL_DELETE_ACCOUNT = "cancel_delete_account"

    /** 展示欢迎页面 **/
    const val WELCOME = "welcome"
}
