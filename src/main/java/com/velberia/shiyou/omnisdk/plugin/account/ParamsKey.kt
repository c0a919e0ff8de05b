/*
 * Holds the string keys for the account plugin's parameter maps, such as the accountType key read
 * by retrieveAccountType.
 */
package com.velberia.shiyou.omnisdk.plugin.account

/**
 * Keys are case-sensitive, so an entry under any other spelling is not found.
 */
object ParamsKey {

    /**
     * 账号绑定的类型
     */
    const val BIND_TYPE = "bindType"

    /**
     * 账号登录类型
     */
    const val LOGIN_TYPE = "loginType"

    /**
     * welcome_from, 当前页面来自哪一个action
     */
    const val WELCOME_FROM = "welcomeFrom"

    /**
     * 当前选择的账号渠道
     */
    const val CHANNEL_ACCOUNT_TYPE = "channelAccountType"

    /**
     * 账号切换的类型
     */
    const val SWITCH_TYPE = "switchType"

    /**
     * 打开欢迎界面的action
     */
    const val ACTION = "action"

    /**
     * 打开欢迎界面的 account type
     */
    const val ACCOUNT_TYPE = "accountType"

}
