/*
 * Deletes a user account by posting the user id and identity token, plus default parameters, to
 * the delete-account URL through a user-agent interceptor, then parsing the reply into a result
 * holding a string pair. A non-success status, a null body, a parse error or a thrown exception
 * each return null, with stack traces printed only in debug mode.
 */
package com.velberia.shiyou.omnisdk.plugin.account.model

import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.velberia.shiyou.omnisdk.basic.LogUtils
import com.velberia.shiyou.omnisdk.basic.build.DEBUG_MODE
import com.velberia.shiyou.omnisdk.basic.network.HttpClient
import com.velberia.shiyou.omnisdk.basic.network.service.ApiService
import com.velberia.shiyou.omnisdk.core.entity.SGResult
import com.velberia.shiyou.omnisdk.core.manager.UrlManager
import com.velberia.shiyou.omnisdk.core.service.HttpProxy
import com.velberia.shiyou.omnisdk.core.service.UserAgentInterceptor
import kotlin.Pair
import okhttp3.Interceptor

internal class DeleteAccountEntryModel : BaseModel() {

    suspend fun deleteAccount(
        user_id: String,
        token: String
    ): SGResult<Pair<String, String>>? {
        // The token parameter is sent under the key identity_token, the same key the bind request
        // uses.
        val map = mapOf(
            "user_id" to user_id,
            "identity_token" to token,
        )
        val interceptors: List<Interceptor> = emptyList<Interceptor>() + UserAgentInterceptor()
        val client = HttpClient().newBuilder()
            .url(UrlManager.instance.sdkUrl.account.deleteAccount)
            .params(HttpProxy.addDefault(map))
            .addInterceptors(interceptors)
            .build()

        return runCatching {
            val service = client.buildRetrofit(client.buildClient(client.interceptors))
                .create(ApiService::class.java)
            val response = service.post(client.url, client.params)
            // A non-success response returns null at once, before the body is read.
            if (!client.isResponseSuccess(response)) return@runCatching null
            val jsonData = client.responseString(response)
            LogUtils.d(client.tag, "post-jsonData: $jsonData")
            if (jsonData == null) return@runCatching null
            try {
                // DeleteAccountTypeToken keeps the generic type SGResult<Pair<String, String>> so
                // Gson can fill the nested pair.
                Gson().fromJson<SGResult<Pair<String, String>>>(jsonData, DeleteAccountTypeToken().type)
            } catch (e: JsonParseException) {
                if (DEBUG_MODE) e.printStackTrace()
                null
            } catch (e: Exception) {
                if (DEBUG_MODE) e.printStackTrace()
                null
            }
        }.onFailure {
            if (DEBUG_MODE) it.printStackTrace()
        }.getOrNull()
    }
}
