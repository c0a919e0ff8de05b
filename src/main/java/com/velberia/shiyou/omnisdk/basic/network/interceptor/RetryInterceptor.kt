/*
 * Resends a request until it gets a successful HTTP response or runs out of attempts, allowing at
 * most maxRetry attempts in total. A non-successful response on the last attempt is returned to
 * the caller. An exception on the last attempt is rethrown. Every earlier failure of either kind
 * just leads to another call through checkAndProceed.
 */
package com.velberia.shiyou.omnisdk.basic.network.interceptor

import android.util.Log
import com.velberia.shiyou.omnisdk.basic.build.DEBUG_MODE
import com.velberia.shiyou.omnisdk.basic.network.checkAndProceed
import java.io.IOException
import java.net.SocketException
import java.net.SocketTimeoutException
import okhttp3.Interceptor
import okhttp3.Response

internal class RetryInterceptor(private val maxRetry: Int = 3) : Interceptor {
    private val tag = "RetryInterceptor #"

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        var response: Response? = null
        var retryNum = 0
        var success: Boolean
        // Worked example with maxRetry 3: attempts run at retryNum 0, 1 and 2. The third attempt
        // fails shouldRetry(2, 2), so it breaks or rethrows. With maxRetry 1 only a single attempt
        // is made.
        do {
            try {
                response = checkAndProceed(chain, request)
                success = isSuccessful(response)

                if (success) {
                    break
                } else if (!shouldRetry(retryNum, maxRetry - 1)) {
                    break
                }

            } catch (e: SocketTimeoutException) {
                if (DEBUG_MODE) {
                    Log.d("OmniSDK=> $tag", "SocketTimeoutException: ${e.localizedMessage}")
                }
                // Each handler rethrows only on the final attempt; an earlier failure just marks
                // the attempt unsuccessful so the loop continues.
                if (shouldRetry(retryNum, maxRetry - 1)) {
                    success = false
                } else {
                    throw e
                }
            } catch (e: SocketException) {
                if (DEBUG_MODE) {
                    Log.d("OmniSDK=> $tag", "SocketException: ${e.localizedMessage}")
                }
                if (shouldRetry(retryNum, maxRetry - 1)) {
                    success = false
                } else {
                    throw e
                }
            } catch (e: IOException) {
                if (DEBUG_MODE) {
                    Log.d("OmniSDK=> $tag", "IOException: ${e.localizedMessage}")
                }
                if (shouldRetry(retryNum, maxRetry - 1)) {
                    success = false
                } else {
                    throw e
                }
            } catch (e: Throwable) {
                if (DEBUG_MODE) {
                    Log.d("OmniSDK=> $tag", "Throwable: ${e.localizedMessage}")
                }
                if (shouldRetry(retryNum, maxRetry - 1)) {
                    success = false
                } else {
                    throw e
                }
            }
            retryNum += 1
            if (DEBUG_MODE) {
                Log.d("OmniSDK=> $tag", "retry num: $retryNum")
            }
        } while (!success && shouldRetry(retryNum, maxRetry))

        // A caught failure at retryNum r passes shouldRetry(r, maxRetry - 1), so r + 1 also passes
        // the while check. The loop therefore ends only through a break after a response was
        // assigned, or through a rethrow.
        return response!!
    }


    private fun isSuccessful(response: Response?): Boolean {
        return response?.isSuccessful ?: false
    }

    private fun shouldRetry(retryNum: Int, maxRetry: Int): Boolean {
        return retryNum < maxRetry
    }
}
