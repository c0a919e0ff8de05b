/*
 * Logs out and deletes the stored last logged-in user, then clears the api cache. Both paths end
 * by posting a channel-logout event with the forceLogout flag.
 */
package com.velberia.shiyou.omnisdk.plugin.account

import com.velberia.shiyou.omnisdk.core.bus.OmniBus
import com.velberia.shiyou.omnisdk.core.bus.entity.postAccountProjectChannelLogout
import com.velberia.shiyou.omnisdk.plugin.account.model.LogoutModel
import com.velberia.shiyou.omnisdk.plugin.account.utils.UserDb

internal class ChannelAccountLogoutTask(
    private val forceLogout: Boolean,
    private val api: AccountApi
) {
    suspend fun execute() {
        val loggedInUser = UserDb().getLastLoggedInUser()
        // With no stored user there is nothing to log out, but listeners still get the logout
        // event.
        if (loggedInUser == null) {
            OmniBus.postAccountProjectChannelLogout(forceLogout)
            return
        }
        // The remote logout runs before the local delete, while the user record still exists.
        LogoutModel().logout(loggedInUser)
        UserDb().deleteUser(loggedInUser)
        api.cacheLoggedInUser = null
        OmniBus.postAccountProjectChannelLogout(forceLogout)
    }
}
