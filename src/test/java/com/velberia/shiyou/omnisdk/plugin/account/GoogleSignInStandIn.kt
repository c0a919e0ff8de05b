package com.velberia.shiyou.omnisdk.plugin.account

import android.app.Activity
import com.velberia.shiyou.omnisdk.core.bus.OmniBus
import com.velberia.shiyou.omnisdk.core.bus.entity.AccountResult
import com.velberia.shiyou.omnisdk.core.bus.entity.postAccountChannelSuccess
import com.velberia.shiyou.omnisdk.core.plugin.GeneralPlugin

/**
 * Test stand-in for a Google sign-in plug-in (a sign-in service this program does not hold): it
 * signs in at once and answers on the bus as account plug-ins do, with one fixed Google user.
 */
class GoogleSignInStandIn : GeneralPlugin() {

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
