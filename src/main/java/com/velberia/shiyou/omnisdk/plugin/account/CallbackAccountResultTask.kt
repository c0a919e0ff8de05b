/*
 * Marks a user as logged in, both in storage and in the api cache, then reports the saved user to
 * the pending result callback, if one is set.
 */
package com.velberia.shiyou.omnisdk.plugin.account

import com.velberia.shiyou.omnisdk.core.entity.User
import com.velberia.shiyou.omnisdk.plugin.account.utils.UserDb

internal class CallbackAccountResultTask(private val user: User, private val api: AccountApi) {

    suspend fun execute() {
        UserDb().clearLoggedInState()
        val loggedInUser = UserDb().saveOrUpdate(user)
        api.cacheLoggedInUser = loggedInUser
        api.resultCallback?.onSuccess(loggedInUser)
        // The callback is cleared after use, so each caller gets its result once.
        api.resultCallback = null
    }
}
