/*
 * Sends a logout request for a user and returns the server's parsed SGResult, or null if anything
 * fails. An HttpClient is built with the account logout URL, parameters merged by
 * HttpProxy.addDefault and a UserAgentInterceptor; a Retrofit ApiService is then created from that
 * client and posts the request. A failed status, a null body, a parse error or a thrown exception
 * all end in null, and stack traces and the raw JSON are printed only when DEBUG_MODE is set.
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
import com.velberia.shiyou.omnisdk.core.entity.User
import com.velberia.shiyou.omnisdk.core.manager.UrlManager
import com.velberia.shiyou.omnisdk.core.service.HttpProxy
import com.velberia.shiyou.omnisdk.core.service.UserAgentInterceptor
import okhttp3.Interceptor

class LogoutModel : BaseModel() {

    /**
     * 登出
     */
    suspend fun logout(user: User): SGResult<Any>? {
        val tokenId = user.tokenId
        // A blank token (empty or only whitespace) sends no access_token key at all, so the
        // request carries only what HttpProxy.addDefault adds.
        val params: Map<String, Any> =
            if (tokenId.isBlank()) {
                emptyMap()
            } else {
                mapOf("access_token" to tokenId)
            }

        val client = HttpClient().newBuilder()
            .url(UrlManager.instance.sdkUrl.account.logout)
            .params(HttpProxy.addDefault(params))
            .addInterceptors(emptyList<Interceptor>() + UserAgentInterceptor())
            .build()

        return runCatching {
            // The client's own interceptor list is passed back into buildClient, which is how
            // UserAgentInterceptor reaches this request.
            val service = client.buildRetrofit(client.buildClient(client.interceptors))
                .create(ApiService::class.java)
            val response = service.post(client.url, client.params)
            // A failed response returns null from the runCatching block early, so the body is
            // never read or parsed.
            if (!client.isResponseSuccess(response)) {
                return@runCatching null
            }
            val json = client.responseString(response)
            if (DEBUG_MODE) {
                Log.d("OmniSDK=> ${client.tag}", "post-jsonData: $json")
            }
            if (json == null) {
                return@runCatching null
            }
            // Parse failures yield null instead of failing the call
            try {
                // The anonymous TypeToken subclass keeps the generic SGResult<Any> type at
                // runtime, which Gson needs to build the result.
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
            if (e != null && DEBUG_MODE) {
                e.printStackTrace()
            }
        }.getOrNull()
    }

}
