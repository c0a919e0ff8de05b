/*
 * Decides how to log a user out: a user with exactly one supported login type is shown a
 * guest-account warning instead, and others are logged out directly.
 */
package com.velberia.shiyou.omnisdk.plugin.account

import android.app.Activity
import com.velberia.shiyou.omnisdk.core.entity.User
import com.velberia.shiyou.omnisdk.plugin.account.utils.getSupportLoginTypeSize

internal class LogoutGuestCheckTask(
    private val loggedInUser: User,
    private val api: AccountApi,
    private val activity: Activity
) {
    fun execute() {
        if (getSupportLoginTypeSize(loggedInUser) == 1) {
            api.showLogoutGuestAccountWarningTips(activity, loggedInUser)
        } else {
            api.logout(activity, loggedInUser)
        }
    }
}
