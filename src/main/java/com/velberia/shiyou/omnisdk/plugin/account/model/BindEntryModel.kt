/*
 * Binds a third-party account by merging the user id, identity token and account fields, posting
 * them to a URL picked by auth type, and parsing the reply into a login result. A bad status, a
 * null body, a parse error or a thrown exception each end as null, with stack traces printed only
 * in debug mode.
 */
package com.velberia.shiyou.omnisdk.plugin.account.model

import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.velberia.shiyou.omnisdk.basic.LogUtils
import com.velberia.shiyou.omnisdk.basic.build.DEBUG_MODE
import com.velberia.shiyou.omnisdk.basic.network.HttpClient
import com.velberia.shiyou.omnisdk.basic.network.service.ApiService
import com.velberia.shiyou.omnisdk.core.entity.LoginResultNew
import com.velberia.shiyou.omnisdk.core.entity.SGResult
import com.velberia.shiyou.omnisdk.core.manager.UrlManager
import com.velberia.shiyou.omnisdk.core.manager.populated
import com.velberia.shiyou.omnisdk.core.service.HttpProxy
import com.velberia.shiyou.omnisdk.core.service.UserAgentInterceptor
import okhttp3.Interceptor

internal class BindEntryModel : BaseModel() {

    suspend fun bindWithThirdPartyAccount(
        user_id: String,
        identity_token: String,
        thirdPartyAccountInfoMap: Map<String, Any>
    ): SGResult<LoginResultNew>? {
        LogUtils.d(tag, "bindWithThirdPartyAccount")
        // Entries of thirdPartyAccountInfoMap come last, so one keyed user_id or identity_token
        // overrides the matching parameter.
        val map = mapOf(
            "user_id" to user_id,
            "identity_token" to identity_token,
        ) + thirdPartyAccountInfoMap

        // The URL template is filled with the merged map's auth_type value, so that key is
        // expected in thirdPartyAccountInfoMap.
        val url = UrlManager.instance.sdkUrl.account.bindThirdPartyAccount.populated(map["auth_type"].toString())
        val interceptors: List<Interceptor> = emptyList<Interceptor>() + UserAgentInterceptor()
        val client = HttpClient().newBuilder()
            .url(url)
            .params(HttpProxy.addDefault(map))
            .addInterceptors(interceptors)
            .build()

        // runCatching also turns exceptions from building the service or posting the request into
        // a null result.
        return runCatching {
            val service = client.buildRetrofit(client.buildClient(client.interceptors))
                .create(ApiService::class.java)
            val response = service.post(client.url, client.params)
            if (!client.isResponseSuccess(response)) return@runCatching null
            val jsonData = client.responseString(response)
            LogUtils.d(client.tag, "post-jsonData: $jsonData")
            if (jsonData == null) return@runCatching null
            try {
                // The TypeToken subclass carries the full generic type SGResult<LoginResultNew>,
                // which Gson needs to build the nested result.
                Gson().fromJson<SGResult<LoginResultNew>>(jsonData, BindWithThirdPartyAccountTypeToken().type)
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
