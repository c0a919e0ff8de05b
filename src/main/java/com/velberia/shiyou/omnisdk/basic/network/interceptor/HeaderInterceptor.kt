/*
 * Adds fixed headers to each request passing through OkHttp. header() replaces any existing value
 * of that name, whereas addHeader would append.
 */
package com.velberia.shiyou.omnisdk.basic.network.interceptor

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Sets each of [headers] on every request, replacing a header of the same name.
 */
class HeaderInterceptor(private val headers: Map<String, String>) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val builder = chain.request().newBuilder()
        headers.forEach { (name, value) -> builder.header(name, value) }
        return chain.proceed(builder.build())
    }
}
