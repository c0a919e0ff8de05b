package com.velberia.shiyou.omnisdk.core.service

import com.velberia.shiyou.omnisdk.basic.network.HttpClient
import com.velberia.shiyou.omnisdk.basic.network.doPost

/**
 * The SDK server's calls whose parameters already carry HttpProxy.addDefault.
 */
object SDKApiService {

    /**
     * Posts params to url and parses the answer as T; null when the call or the parsing fails.
     */
    suspend inline fun <reified T> post(params: Map<String, Any>, url: String): T? =
        HttpClient().doPost<T>(url, params)
}
