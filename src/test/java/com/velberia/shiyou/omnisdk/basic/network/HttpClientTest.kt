/*
 * Runs HttpClient against MockWebServer, with a HeaderInterceptor and a RetryInterceptor on every
 * client. A 500 must be retried into a good answer, and a run of 503s must end in null. Two
 * separately built clients must share one cache.
 */
package com.velberia.shiyou.omnisdk.basic.network

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.velberia.shiyou.omnisdk.basic.network.interceptor.HeaderInterceptor
import com.velberia.shiyou.omnisdk.basic.network.interceptor.RetryInterceptor
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HttpClientTest {
    private val server = MockWebServer()

    @After
    fun stop() = server.shutdown()

    private fun client(vararg params: Pair<String, Any?>) = HttpClient().newBuilder()
        .context(ApplicationProvider.getApplicationContext<Application>())
        .url(server.url("/api/login").toString())
        .params(mapOf(*params))
        .addInterceptors(listOf(HeaderInterceptor(mapOf("If-Modified-Since" to "yesterday")), RetryInterceptor()))
        .build()

    @Test
    fun postRetriesAServerErrorAndSendsHeadersAndForm() = runBlocking {
        server.enqueue(MockResponse().setResponseCode(500))
        server.enqueue(MockResponse().setBody("""{"code":0,"result":{"uid":"u1"}}"""))

        val answer = client("account" to "guest", "missing" to null).post<Map<String, Any>>()

        assertEquals(mapOf("uid" to "u1"), answer!!["result"])
        assertEquals(2, server.requestCount)
        // The first request taken is the failed try; the second is the retry that got the answer,
        // and it must still carry the header and form.
        server.takeRequest()
        val request = server.takeRequest()
        assertEquals("yesterday", request.getHeader("If-Modified-Since"))
        assertEquals("account=guest", request.body.readUtf8())
    }

    @Test
    fun getGivesUpAfterThreeFailedTries() = runBlocking {
        // Four errors are queued but only three are taken, so the retry limit ends the tries, not
        // the empty queue.
        repeat(4) { server.enqueue(MockResponse().setResponseCode(503)) }

        assertNull(client("page" to 1).get<Map<String, Any>>())
        assertEquals(3, server.requestCount)
        // get sends its params in the query string, not in a body.
        assertEquals("/api/login?page=1", server.takeRequest().path)
    }

    @Test
    fun clientsShareOneDiskCache() {
        // assertSame shows that the Cache object itself is shared, not just a directory path.
        assertSame(client().buildClient(emptyList()).cache, client().buildClient(emptyList()).cache)
    }
}
