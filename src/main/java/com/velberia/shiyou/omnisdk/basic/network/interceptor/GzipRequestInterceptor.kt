/*
 * Compresses outgoing request bodies with gzip as an OkHttp interceptor. A request with no body,
 * or one that already declares a Content-Encoding, passes through untouched. Any other request is
 * rebuilt with a gzip header and a body that compresses while it is written, then handed to
 * checkAndProceed.
 */
package com.velberia.shiyou.omnisdk.basic.network.interceptor

import com.velberia.shiyou.omnisdk.basic.network.checkAndProceed
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.Response
import okio.BufferedSink
import okio.GzipSink
import okio.buffer

internal class GzipRequestInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()

        // Checking the existing header keeps an already encoded body from being compressed a
        // second time.
        if (originalRequest.body == null || originalRequest.header("Content-Encoding") != null) {
            return chain.proceed(originalRequest)
        }
        val compressedRequest =
            originalRequest.newBuilder().header("Content-Encoding", "gzip").method(
                originalRequest.method,
                gzip(originalRequest.body!!)
            ).build()
        return checkAndProceed(chain, compressedRequest)
    }

    private fun gzip(body: RequestBody): RequestBody {
        // Wraps the body so it is gzip-compressed while being written; the compressed length is unknown.
        return object : RequestBody() {
            override fun contentType(): MediaType? {
                return body.contentType()
            }

            override fun contentLength(): Long {
                return -1
            }

            override fun writeTo(sink: BufferedSink) {
                val gzipSink = GzipSink(sink).buffer()
                body.writeTo(gzipSink)
                // Closing the gzip sink flushes the deflater and writes the gzip trailer, without
                // which the receiver gets an incomplete stream.
                gzipSink.close()
            }
        }
    }
}
