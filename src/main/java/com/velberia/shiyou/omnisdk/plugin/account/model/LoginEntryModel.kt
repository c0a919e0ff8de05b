/*
 * Sends login requests to the channel account login endpoint and turns the JSON reply into typed
 * result objects. Each of the three suspend methods builds its own HttpClient with the login URL,
 * parameters passed through HttpProxy.addDefault, and a UserAgentInterceptor, then posts them
 * through a Retrofit ApiService. A non-success response, a null body, a Gson parse error or any
 * exception thrown in the request all end as a null return, and stack traces are printed only in
 * DEBUG_MODE. The methods keep no state of their own between calls, so they can be called in any
 * order.
 */
package com.velberia.shiyou.omnisdk.plugin.account.model

import android.util.Log
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.velberia.shiyou.omnisdk.basic.SharePreferenceUtils
import com.velberia.shiyou.omnisdk.basic.getDeviceId
import com.velberia.shiyou.omnisdk.basic.build.DEBUG_MODE
import com.velberia.shiyou.omnisdk.basic.network.HttpClient
import com.velberia.shiyou.omnisdk.basic.network.service.ApiService
import com.velberia.shiyou.omnisdk.core.entity.LoginResult
import com.velberia.shiyou.omnisdk.core.entity.LoginResultNew
import com.velberia.shiyou.omnisdk.core.entity.SGResult
import com.velberia.shiyou.omnisdk.core.manager.UrlManager
import com.velberia.shiyou.omnisdk.core.service.HttpProxy
import com.velberia.shiyou.omnisdk.core.service.UserAgentInterceptor

class LoginEntryModel: BaseModel() {

    /**
     * Guest login reads this twice, once for auth_token and once for provider_user_id, so the
     * guest account is keyed on the stored device id.
     */
    private fun getDeviceId():String = SharePreferenceUtils.getDeviceId()

    /**
     * Guest login with the device as the provider; the caller gets null rather than an exception
     * when anything fails.
     */
    suspend fun loginGuest(): SGResult<LoginResultNew>? {

        // Sends an empty user name with the device provider; HttpProxy.addDefault adds its default
        // fields to this map before the request goes out.
        val map = mapOf(
            "auth_token" to getDeviceId(),
            "provider" to "device",
            "provider_user_id" to getDeviceId(),
            "provider_user_name" to ""
        )
        if (DEBUG_MODE) Log.d("OmniSDK=> $tag", "loginGuest() called : $map")
        val client = HttpClient().newBuilder()
            .url(UrlManager.instance.sdkUrl.account.channelAccountLogin)
            .params(HttpProxy.addDefault(map))
            .addInterceptors(listOf(UserAgentInterceptor()))
            .build()
        // Wraps the Retrofit build and the post so that network or service errors become a failed
        // Result, which getOrNull at the end turns into null.
        val result = runCatching {
            val service = client.buildRetrofit(client.buildClient(client.interceptors))
                .create(ApiService::class.java)
            // Posts the URL and parameters read back from the built client, so what goes out is
            // the map with the defaults already merged in.
            val response = service.post(client.url, client.params)
            // Only a success response is parsed, and any other status returns null. The caller
            // cannot tell this case apart from a network error or a bad body.
            if (client.isResponseSuccess(response)) {
                val jsonData = client.responseString(response)
                if (DEBUG_MODE) Log.d("OmniSDK=> ${client.tag}", "post-jsonData: $jsonData")
                jsonData?.let {
                    // Malformed JSON yields null instead of failing the call
                    try {
                        // The anonymous TypeToken subclass keeps the generic argument, so Gson
                        // builds SGResult<LoginResultNew> instead of a raw map.
                        Gson().fromJson<SGResult<LoginResultNew>>(
                            it, object : TypeToken<SGResult<LoginResultNew>>() {}.type
                        )
                    } catch (e: Exception) {
                        if (DEBUG_MODE) e.printStackTrace()
                        null
                    }
                }
            } else {
                null
            }
        }
        // The failure is printed only in debug builds. Callers just see null.
        result.exceptionOrNull()?.let { if (DEBUG_MODE) it.printStackTrace() }
        return result.getOrNull()
    }

    /**
     * Same flow as loginGuest, except the caller supplies the whole parameter map and the reply is
     * parsed as SGResult<LoginResult>.
     */
    suspend fun loginWithChannelUser(
        channelUserLoginMap: Map<String, Any?>
    ): SGResult<LoginResult>? {
        val client = HttpClient().newBuilder()
            .url(UrlManager.instance.sdkUrl.account.channelAccountLogin)
            .params(HttpProxy.addDefault(channelUserLoginMap))
            .addInterceptors(listOf(UserAgentInterceptor()))
            .build()
        val result = runCatching {
            val service = client.buildRetrofit(client.buildClient(client.interceptors))
                .create(ApiService::class.java)
            val response = service.post(client.url, client.params)
            if (client.isResponseSuccess(response)) {
                val jsonData = client.responseString(response)
                if (DEBUG_MODE) Log.d("OmniSDK=> ${client.tag}", "post-jsonData: $jsonData")
                jsonData?.let {
                    try {
                        Gson().fromJson<SGResult<LoginResult>>(
                            it, object : TypeToken<SGResult<LoginResult>>() {}.type
                        )
                    } catch (e: Exception) {
                        if (DEBUG_MODE) e.printStackTrace()
                        null
                    }
                }
            } else {
                null
            }
        }
        result.exceptionOrNull()?.let { if (DEBUG_MODE) it.printStackTrace() }
        return result.getOrNull()
    }

    /**
     * Posts to the same URL with the same caller-supplied map as loginWithChannelUser. It differs
     * only in parsing the reply as SGResult<LoginResultNew>.
     */
    suspend fun loginWithChannelUserNew(
        channelUserLoginMap: Map<String, Any?>
    ): SGResult<LoginResultNew>? {
        val client = HttpClient().newBuilder()
            .url(UrlManager.instance.sdkUrl.account.channelAccountLogin)
            .params(HttpProxy.addDefault(channelUserLoginMap))
            .addInterceptors(listOf(UserAgentInterceptor()))
            .build()
        val result = runCatching {
            val service = client.buildRetrofit(client.buildClient(client.interceptors))
                .create(ApiService::class.java)
            val response = service.post(client.url, client.params)
            if (client.isResponseSuccess(response)) {
                val jsonData = client.responseString(response)
                if (DEBUG_MODE) Log.d("OmniSDK=> ${client.tag}", "post-jsonData: $jsonData")
                jsonData?.let {
                    try {
                        // A body that does not fit LoginResultNew makes Gson throw. That error is
                        // caught here and gives null, so it never reaches runCatching.
                        Gson().fromJson<SGResult<LoginResultNew>>(
                            it, object : TypeToken<SGResult<LoginResultNew>>() {}.type
                        )
                    } catch (e: Exception) {
                        if (DEBUG_MODE) e.printStackTrace()
                        null
                    }
                }
            } else {
                null
            }
        }
        result.exceptionOrNull()?.let { if (DEBUG_MODE) it.printStackTrace() }
        return result.getOrNull()
    }
}
