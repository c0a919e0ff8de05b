package com.velberia.shiyou.omnisdk.basic.network.interfaces

import okhttp3.Interceptor

/**
 * Marks an interceptor that HttpClient adds as a network interceptor (run only for requests that
 * reach the network) instead of an application interceptor.
 */
interface NetworkInterceptor : Interceptor
