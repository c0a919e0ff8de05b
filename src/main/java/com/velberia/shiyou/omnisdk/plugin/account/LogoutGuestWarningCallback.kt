/*
 * Adapts the guest-logout warning to AccountApi. A confirmed user proceeds to logout on the stored
 * activity, cancel reports the generic logout-failed code, and errors pass both SDK and channel
 * codes through.
 */
package com.velberia.shiyou.omnisdk.plugin.account

import android.app.Activity
import com.velberia.shiyou.omnisdk.core.config.OmniResponseCode
import com.velberia.shiyou.omnisdk.core.entity.User

internal class LogoutGuestWarningCallback(private val api: AccountApi, private val activity: Activity) : AccountApiCallback<User> {
    override fun onSuccess(result: User) {
        api.logout(activity, result)
    }

    override fun onCancel() {
        api.callbackLogoutFailed(OmniResponseCode.logoutFailed)
    }

    override fun onError(sdkError: Pair<Int, String>, channelError: Pair<Int, String>?) {
        api.callbackLogoutFailed(sdkError, channelError)
    }
}
