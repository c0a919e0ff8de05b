/*
 * Adjusts server error pairs. getError swaps a code of -4 for accessTokenError when
 * ConfigUtil.isCnPlatform is false. All other pairs, and -4 on that platform, pass through
 * unchanged.
 */
package com.velberia.shiyou.omnisdk.plugin.account

import com.velberia.shiyou.omnisdk.basic.getErrorString
import com.velberia.shiyou.omnisdk.plugin.account.utils.ConfigUtil

object ServerResponseCode {
    val accessTokenError: Pair<Int, String>
        get() = Pair(-4, errorMessage(4))

    fun getError(error: Pair<Int, String>): Pair<Int, String> {
        if (error.first == -4 && !ConfigUtil.isCnPlatform) {
            return accessTokenError
        }
        return error
    }

    private fun errorMessage(code: Int): String {
        return code.getErrorString("omni_account_server_error")
    }
}
