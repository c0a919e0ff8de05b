/*
 * Process-wide singleton built through a holder object, keeping the current User in a plain var
 * that starts null.
 */
package com.velberia.shiyou.omnisdk.core.manager

import com.velberia.shiyou.omnisdk.core.entity.User

class CoreAccountManager private constructor() {

    var user: User? = null

    companion object {
        val instance: CoreAccountManager = SingletonHolder.holder
    }

    private object SingletonHolder {
        val holder: CoreAccountManager = CoreAccountManager()
    }

}
