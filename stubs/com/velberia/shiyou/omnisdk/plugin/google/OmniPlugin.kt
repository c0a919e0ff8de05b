/*
 * Stand-in for a Google sign-in plug-in (Google's sign-in service cannot be had here): it signs in
 * at once and answers on the bus as the SDK's account plug-ins do, with one fixed Google user. A
 * project config names it as {"plugin_name": "google", "is_account": true, "account_type": 4}.
 */
package com.velberia.shiyou.omnisdk.plugin.google

import android.app.Activity
import com.velberia.shiyou.omnisdk.core.bus.OmniBus
import com.velberia.shiyou.omnisdk.core.bus.entity.AccountResult
import com.velberia.shiyou.omnisdk.core.bus.entity.postAccountChannelSuccess
import com.velberia.shiyou.omnisdk.core.plugin.GeneralPlugin

class OmniPlugin : GeneralPlugin() {

    override fun login(activity: Activity, loginParam: Map<String, String>) =
        OmniBus.postAccountChannelSuccess(AccountResult.Type.LOGIN, loginData = USER)

    override fun bindAccount(activity: Activity, bindParam: Map<String, String>) =
        OmniBus.postAccountChannelSuccess(AccountResult.Type.BIND, bindData = USER)

    override fun isSupported(functionName: String) = false

    companion object {
        const val NAME = "Gina Google"
        private val USER = mapOf("auth_token" to "google-token-1", "provider_user_id" to "g-1", "provider_user_name" to NAME)
    }
}
