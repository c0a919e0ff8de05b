/*
 * Handles the reply to an account-restore request. On success it marks the user NORMAL, saves it
 * as the logged-in user on an IO coroutine, caches it and completes the pending result callback.
 * On failure it reports a login failure carrying the server's code and message.
 */
package com.velberia.shiyou.omnisdk.plugin.account

import android.util.Log
import com.velberia.shiyou.omnisdk.basic.build.DEBUG_MODE
import com.velberia.shiyou.omnisdk.core.callback.inner.ResponseCallback
import com.velberia.shiyou.omnisdk.core.config.OmniResponseCode
import com.velberia.shiyou.omnisdk.core.entity.User
import com.velberia.shiyou.omnisdk.plugin.account.utils.UserDb
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class RestoreAccountEntryResponseCallback(private val user: User, private val api: AccountApi) : ResponseCallback {

    override fun onSuccess() {
        if (DEBUG_MODE) {
            Log.d("OmniSDK=> ${AccountApi.tag}", "RestoreAccountEntryViewModel onSuccess called")
        }
        CoroutineScope(Dispatchers.IO).launch {
            // The state is set before saving, so the stored record and the cached user are both
            // NORMAL.
            user.state = OmniAccountStatus.NORMAL
            UserDb().clearLoggedInState()
            val savedUser = UserDb().saveOrUpdate(user)
            api.cacheLoggedInUser = savedUser
            // The callback runs on the IO dispatcher and is then cleared, so a later success
            // cannot be delivered to it again.
            api.resultCallback?.onSuccess(savedUser)
            api.resultCallback = null
        }
    }

    override fun onFailure(responseCode: Pair<Int, String>) {
        if (DEBUG_MODE) {
            Log.e("OmniSDK=> ${AccountApi.tag}", "RestoreAccountEntryViewModel onFailure : $responseCode called")
        }
        // The login-failed code is reported as the SDK error, and the restore response's code and
        // message are passed as the channel error.
        api.callbackAccountError(OmniResponseCode.loginFailed, Pair(responseCode.first, responseCode.second))
    }
}
