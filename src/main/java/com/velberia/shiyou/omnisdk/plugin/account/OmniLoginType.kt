package com.velberia.shiyou.omnisdk.plugin.account

/**
 * GUEST is 1, the same value getAccountTypeValue gives for "device".
 */
object OmniLoginType {

    /**
     * 游客登录
     * @constant GUEST 游客登录
     */
    const val GUEST = 1
}
