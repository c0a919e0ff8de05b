/*
 * Asks the server to cancel a pending account deletion for a user id and identity token, returning
 * the parsed SGResult or null. The flow matches the logout call: an HttpClient is built with the
 * cancel-delete URL, defaults from HttpProxy and a UserAgentInterceptor, then a Retrofit post, a
 * success check, reading the body and Gson parsing. Every failure path becomes null, and stack
 * traces and raw JSON are printed only when DEBUG_MODE is set.
 */
package com.velberia.shiyou.omnisdk.plugin.account.model

import android.util.Log
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken
import com.velberia.shiyou.omnisdk.basic.build.DEBUG_MODE
import com.velberia.shiyou.omnisdk.basic.network.HttpClient
import com.velberia.shiyou.omnisdk.basic.network.service.ApiService
import com.velberia.shiyou.omnisdk.core.entity.SGResult
import com.velberia.shiyou.omnisdk.core.manager.UrlManager
import com.velberia.shiyou.omnisdk.core.service.HttpProxy
import com.velberia.shiyou.omnisdk.core.service.UserAgentInterceptor
import okhttp3.Interceptor

class RestoreAccountEntryModel : BaseModel() {
    /**
     * 取消删除账号
     */
    suspend fun cancelDeleteAccount(
        user_id: String, token: String
    ): SGResult<Any>? {
        // Both fields are always sent as given; blank values are not filtered out before HttpProxy
        // adds its defaults.
        val params = mapOf("user_id" to user_id, "identity_token" to token)

        val client = HttpClient().newBuilder()
            .url(UrlManager.instance.sdkUrl.account.cancelDeleteAccount)
            .params(HttpProxy.addDefault(params))
            .addInterceptors(emptyList<Interceptor>() + UserAgentInterceptor())
            .build()

        return runCatching {
            val service = client.buildRetrofit(client.buildClient(client.interceptors))
                .create(ApiService::class.java)
            // The post uses the url and params stored on the built client, so whatever
            // HttpProxy.addDefault added is included.
            val response = service.post(client.url, client.params)
            if (!client.isResponseSuccess(response)) {
                return@runCatching null
            }
            val json = client.responseString(response)
            if (DEBUG_MODE) {
                // The raw body is logged before the null check, so a missing body shows up in the
                // log as null.
                Log.d("OmniSDK=> ${client.tag}", "post-jsonData: $json")
            }
            if (json == null) {
                return@runCatching null
            }
            // Parse failures yield null instead of failing the call
            try {
                // The TypeToken subclass keeps the generic SGResult<Any> type available to Gson at
                // runtime.
                Gson().fromJson<SGResult<Any>>(json, object : TypeToken<SGResult<Any>>() {}.type)
            } catch (e: JsonParseException) {
                if (DEBUG_MODE) e.printStackTrace()
                null
            } catch (e: Exception) {
                if (DEBUG_MODE) e.printStackTrace()
                null
            }
        }.also { result ->
            val e = result.exceptionOrNull()
            // Errors thrown anywhere in the block are printed here in debug mode only; getOrNull
            // then returns null.
            if (e != null && DEBUG_MODE) {
                e.printStackTrace()
            }
        }.getOrNull()
    }

}
