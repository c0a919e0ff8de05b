/*
 * Reads the last logged-in user from storage inside the caller's coroutine, then runs the
 * account-type login with that user on the main thread.
 */
package com.velberia.shiyou.omnisdk.plugin.account

import android.app.Activity
import com.velberia.shiyou.omnisdk.plugin.account.utils.UserDb
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

internal class LoginLastUserTask(
    private val loginParam: Map<String, String>,
    private val api: AccountApi,
    private val activity: Activity
) {

    suspend fun execute() {
        val lastLoggedInUser = UserDb().getLastLoggedInUser()
        // MainScope uses the main dispatcher, so the login starts on the UI thread, and execute
        // returns without waiting for it.
        MainScope().launch {
            LoginAccountTypeTask(loginParam, api, activity, lastLoggedInUser).execute()
        }
    }
}
