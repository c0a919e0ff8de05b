/*
 * Exchanges a channel auth token for an account login by posting it with the app type to the
 * channel account login endpoint and parsing the JSON reply into a login result. When the code is
 * zero and a result is present, it stores the user as the logged-in record, caches the saved copy
 * on AccountApi and posts a login success on OmniBus. Network, HTTP and parse failures end
 * quietly, with debug logs only. A null parsed response returns before the channel is touched,
 * while a server error still reaches the channel's setUserInfo with an empty uid.
 */
package com.velberia.shiyou.omnisdk.plugin.account

import android.util.Log
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken
import com.velberia.shiyou.omnisdk.basic.ReflectUtils
import com.velberia.shiyou.omnisdk.basic.build.DEBUG_MODE
import com.velberia.shiyou.omnisdk.basic.network.HttpClient
import com.velberia.shiyou.omnisdk.basic.network.service.ApiService
import com.velberia.shiyou.omnisdk.basic.toSafeInt
import com.velberia.shiyou.omnisdk.core.bus.OmniBus
import com.velberia.shiyou.omnisdk.core.bus.entity.AccountResult
import com.velberia.shiyou.omnisdk.core.bus.entity.postAccountProjectSuccess
import com.velberia.shiyou.omnisdk.core.channel.ChannelManager
import com.velberia.shiyou.omnisdk.core.config.SDKInfo
import com.velberia.shiyou.omnisdk.core.entity.LoginResult
import com.velberia.shiyou.omnisdk.core.entity.SGResult
import com.velberia.shiyou.omnisdk.core.manager.UrlManager
import com.velberia.shiyou.omnisdk.core.service.HttpProxy
import com.velberia.shiyou.omnisdk.core.service.UserAgentInterceptor
import com.velberia.shiyou.omnisdk.plugin.account.utils.UserDb
import com.velberia.shiyou.omnisdk.plugin.account.utils.buildChannelUserWithLoginResult
import okhttp3.Interceptor

internal suspend fun AccountApi.channelSwitchLogin(authToken: String) {
    // The same appType is sent in the request and later passed to buildChannelUserWithLoginResult,
    // so the stored user matches what was sent.
    val appType = SDKInfo.omniChannelId.toSafeInt(0)
    val params = mutableMapOf<String, Any>().apply {
        put("auth_token", authToken)
        put("app_type", appType)
    }
    val client = HttpClient().newBuilder()
        .url(UrlManager.instance.sdkUrl.account.channelAccountLogin)
        .params(HttpProxy.addDefault(params))
        .addInterceptors(emptyList<Interceptor>() + UserAgentInterceptor())
        .build()
    // runCatching turns any thrown network error into a failed Result. Parse errors are caught
    // inside the lambda and fall through to null instead.
    val result: Result<SGResult<LoginResult>?> = runCatching {
        val httpResponse = client.buildRetrofit(client.buildClient(client.interceptors))
            .create(ApiService::class.java)
            .post(client.url, client.params)
        if (client.isResponseSuccess(httpResponse)) {
            val jsonData = client.responseString(httpResponse)
            if (DEBUG_MODE) {
                Log.d("OmniSDK=> ${client.tag}", "post-jsonData: $jsonData")
            }
            if (jsonData != null) {
                try {
                    // return@runCatching leaves only the lambda with the parsed value. Every other
                    // path reaches the null at the end.
                    return@runCatching Gson().fromJson<SGResult<LoginResult>>(
                        jsonData,
                        object : TypeToken<SGResult<LoginResult>>() {}.type
                    )
                } catch (e: JsonParseException) {
                    if (DEBUG_MODE) e.printStackTrace()
                } catch (e: Exception) {
                    if (DEBUG_MODE) e.printStackTrace()
                }
            }
        }
        null
    }
    result.exceptionOrNull()?.let {
        if (DEBUG_MODE) it.printStackTrace()
    }
    // A null here covers an unsuccessful HTTP status, a null body, a parse failure or a thrown
    // exception. In each of these cases the function returns without calling setUserInfo.
    val response = result.getOrNull() ?: return

    // uid stays empty unless the server succeeds and its access token carries a uid. On server
    // failure, setUserInfo therefore receives "".
    var uid = ""
    if (response.result != null && response.code == 0) {
        if (DEBUG_MODE) {
            Log.d("OmniSDK=> ${AccountApi.tag}", "Prepare send user to omni project")
        }
        response.result.accessToken?.uid?.let {
            uid = it
        }
        val user = buildChannelUserWithLoginResult(appType, params, response.result)
        // The logged-in state is cleared before the save, in the same order
        // RestoreAccountEntryResponseCallback uses.
        UserDb().clearLoggedInState()
        val savedUser = UserDb().saveOrUpdate(user)
        // The cache holds the object returned by saveOrUpdate, not the built user, so the cache
        // and the bus event share the saved instance.
        this.cacheLoggedInUser = savedUser
        if (DEBUG_MODE) {
            Log.d("OmniSDK=> ${AccountApi.tag}", "OmniBus.postAccountProjectSuccess")
        }
        OmniBus.postAccountProjectSuccess(AccountResult.Type.LOGIN, savedUser)
    } else {
        if (DEBUG_MODE) {
            Log.e(
                "OmniSDK=> ${AccountApi.tag}",
                "Failed to AccountEventType.ChannelSwitch, code = ${response.code}, reason = ${response.reason}"
            )
        }
    }

    // Runs after both server success and server failure, when the channel has setUserInfo.
    if (ChannelManager.instance.channel?.isMethodSupported("setUserInfo") == true) {
        // setUserInfo is invoked by reflection, guarded by the isMethodSupported check above.
        ReflectUtils.reflect(ChannelManager.instance.channel).method("setUserInfo", uid)
    }
}
