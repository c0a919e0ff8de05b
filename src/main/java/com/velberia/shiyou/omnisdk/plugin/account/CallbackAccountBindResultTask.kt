package com.velberia.shiyou.omnisdk.plugin.account

import com.velberia.shiyou.omnisdk.core.entity.User
import com.velberia.shiyou.omnisdk.plugin.account.utils.UserDb

internal class CallbackAccountBindResultTask(private val user: User, private val api: AccountApi) {
    suspend fun execute() {
        // Clear before saving so the saved user is the one left logged in.
        UserDb().clearLoggedInState()
        val loggedInUser = UserDb().saveOrUpdate(user)
        api.cacheLoggedInUser = loggedInUser
        // The bind result reaches the caller that started the bind, once.
        api.resultCallback?.onSuccess(loggedInUser)
        api.resultCallback = null
    }
}
