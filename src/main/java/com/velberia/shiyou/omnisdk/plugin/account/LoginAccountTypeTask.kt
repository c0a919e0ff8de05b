/*
 * Stores the account type read from the login parameters on the api, then picks which
 * AccountApi.login overload to run from that type.
 */
package com.velberia.shiyou.omnisdk.plugin.account

import android.app.Activity
import android.util.Log
import com.velberia.shiyou.omnisdk.basic.build.DEBUG_MODE
import com.velberia.shiyou.omnisdk.core.entity.User

internal class LoginAccountTypeTask(
    private val loginParam: Map<String, String>,
    private val api: AccountApi,
    private val activity: Activity,
    private val lastLoggedInUser: User?
) {

    fun execute() {
        val accountType = loginParam.retrieveAccountType()
        // This is set before either login call, so the api holds the current type in both
        // branches.
        api.curAccountType = accountType
        if (DEBUG_MODE) {
            Log.d("OmniSDK=> " + AccountApi.tag, "accountType = $accountType")
        }
        // An unspecified type gets a plain login with only the last user. Any other type also
        // passes the channelAccountType entry, which is null when the map lacks that key.
        if (accountType == UNSPECIFIED_ACCOUNT_TYPE) {
            if (DEBUG_MODE) {
                Log.d("OmniSDK=> " + AccountApi.tag, "step 1 UNSPECIFIED_ACCOUNT_TYPE")
            }
            api.login(activity, lastLoggedInUser)
        } else {
            val channelAccountType = loginParam["channelAccountType"]
            if (DEBUG_MODE) {
                Log.d("OmniSDK=> " + AccountApi.tag, "step 1 channelAccountType:$channelAccountType")
            }
            api.login(activity, lastLoggedInUser, accountType, channelAccountType)
        }
    }
}
