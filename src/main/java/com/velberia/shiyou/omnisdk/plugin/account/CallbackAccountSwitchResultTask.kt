/*
 * Marks the switched-to user as logged in, both in storage and in the api cache, then tells
 * whoever is waiting.
 */
package com.velberia.shiyou.omnisdk.plugin.account

import com.velberia.shiyou.omnisdk.core.bus.OmniBus
import com.velberia.shiyou.omnisdk.core.bus.entity.AccountResult
import com.velberia.shiyou.omnisdk.core.bus.entity.postAccountProjectSuccess
import com.velberia.shiyou.omnisdk.core.entity.User
import com.velberia.shiyou.omnisdk.plugin.account.utils.UserDb

internal class CallbackAccountSwitchResultTask(private val user: User, private val api: AccountApi) {

    suspend fun execute() {
        UserDb().clearLoggedInState()
        val loggedInUser = UserDb().saveOrUpdate(user)
        api.cacheLoggedInUser = loggedInUser
        // With no pending callback, the result is posted on OmniBus as a SWITCH. That event
        // carries the passed user, not the one saveOrUpdate returned.
        if (api.resultCallback == null) {
            OmniBus.postAccountProjectSuccess(AccountResult.Type.SWITCH, user)
        } else {
            api.resultCallback?.onSuccess(loggedInUser)
            // The callback is cleared after use, so it fires once.
            api.resultCallback = null
        }
    }
}
