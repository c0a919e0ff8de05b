package com.velberia.shiyou.omnisdk.plugin.account

/**
 * Integer codes for the account's deletion state.
 */
object OmniAccountStatus {

    /**
     *正常
     * @constant NORMAL
     */
    const val NORMAL = 0;

    /**
     * 删除中
     * @constant DELETING
     */
    const val DELETING = 1;

    /**
     * 已删除
     * @constant DELETED
     */
    const val DELETED = 2;

}
