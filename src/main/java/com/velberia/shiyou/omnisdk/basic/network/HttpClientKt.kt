/*
 * Wraps a shared HttpClient builder and a Retrofit ApiService into suspend helpers for GET, POST,
 * form upload, multipart file upload and image download. Each helper builds a fresh HttpClient
 * from HttpClient().newBuilder() with the given url, params and interceptors. It then creates an
 * ApiService through buildRetrofit(buildClient(interceptors)) and makes exactly one call. The
 * typed helpers pass the response through isResponseSuccess and responseString, then parse that
 * string with Gson into the reified T. Every failure along that path becomes null, with stack
 * traces printed only when DEBUG_MODE is set.
 */
package com.velberia.shiyou.omnisdk.basic.network

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Log

import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken
import com.velberia.shiyou.omnisdk.basic.FileUtils
import com.velberia.shiyou.omnisdk.basic.build.DEBUG_MODE
import com.velberia.shiyou.omnisdk.basic.network.service.ApiService

import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.util.Collections

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.Response
import okhttp3.ResponseBody

// Default timeouts
const val DEFAULT_REQUEST_TIMEOUT = 30L
const val DEFAULT_CONNECT_TIMEOUT = 15L
const val DEFAULT_READ_TIMEOUT = 20L
const val DEFAULT_WRITE_TIMEOUT = 20L

// Closes responses that are neither successful nor 304 (Not Modified)
@Throws(IOException::class)
internal fun checkAndProceed(chain: Interceptor.Chain, request: Request): Response {
    // The response is still returned after being closed, so a caller that gets an error status
    // other than 304 receives a Response whose body can no longer be read.
    val response = chain.proceed(request)
    // A 304 falls outside isSuccessful (200..299), so without the first test a cached-validation
    // reply would also be closed here.
    if (response.code != HttpURLConnection.HTTP_NOT_MODIFIED && !response.isSuccessful) {
        response.close()
    }
    return response
}

/**
 * T is reified, so callers may ask for generic targets such as List<Foo> and get the full type in
 * the TypeToken below. The result is null when the status fails isResponseSuccess, when
 * responseString gives null, when Gson cannot map the JSON, or when anything in the call throws.
 */
suspend inline fun <reified T> HttpClient.doGet(
    url: String,
    params: Map<String, Any> = emptyMap(),
    interceptors: List<Interceptor> = emptyList()
): T? = HttpClient().newBuilder()
    .url(url)
    .params(params)
    .addInterceptors(interceptors)
    .build()
    .run {
        // Captures the built client, because the nested run blocks rebind this to the ApiService
        // and then to the Retrofit response.
        val client = this
        runCatching {
            buildRetrofit(buildClient(client.interceptors)).create(ApiService::class.java).run {
                // An empty params map picks the one-argument get overload, so no query map is sent
                // at all; a non-empty map goes through the two-argument form.
                if (client.params.isEmpty()) get(client.url) else get(client.url, client.params)
            }.run {
                if (isResponseSuccess(this)) {
                    responseString(this).also {
                        if (DEBUG_MODE) Log.d("OmniSDK=> $tag", "get-jsonData: $it")
                    }.run {
                        // The anonymous TypeToken subclass records T with its type arguments; this
                        // works only because the function is inline and T is reified.
                        object : TypeToken<T>() {}.type.let { type ->
                            when {
                                // Here this is the body string; a null string skips Gson and
                                // yields null directly.
                                this != null -> try {
                                    Gson().fromJson<T>(this, type)
                                } catch (e: JsonParseException) {
                                    if (DEBUG_MODE) e.printStackTrace()
                                    null
                                } catch (e: Exception) {
                                    if (DEBUG_MODE) e.printStackTrace()
                                    null
                                }
                                else -> null
                            }
                        }
                    }
                } else null
            }
        }.onFailure {
            // The failure is only logged; getOrNull then turns it into a null result, so callers
            // cannot tell a network error from a bad status or bad JSON.
            if (DEBUG_MODE) it.printStackTrace()
        }.getOrNull()
    }

/**
 * Sets a Context but no params or interceptors, so the request uses whatever build() leaves in
 * those fields; the rest of the path matches the parameterised doGet.
 */
suspend inline fun <reified T> HttpClient.doGet(
    context: Context,
    url: String
): T? = HttpClient().newBuilder()
    .context(context)
    .url(url)
    .build()
    .run {
        val client = this
        runCatching {
            buildRetrofit(buildClient(client.interceptors)).create(ApiService::class.java).run {
                if (client.params.isEmpty()) get(client.url) else get(client.url, client.params)
            }.run {
                if (isResponseSuccess(this)) {
                    responseString(this).also {
                        if (DEBUG_MODE) Log.d("OmniSDK=> $tag", "get-jsonData: $it")
                    }.run {
                        object : TypeToken<T>() {}.type.let { type ->
                            when {
                                this != null -> try {
                                    Gson().fromJson<T>(this, type)
                                } catch (e: JsonParseException) {
                                    if (DEBUG_MODE) e.printStackTrace()
                                    null
                                } catch (e: Exception) {
                                    if (DEBUG_MODE) e.printStackTrace()
                                    null
                                }
                                else -> null
                            }
                        }
                    }
                } else null
            }
        }.onFailure {
            if (DEBUG_MODE) it.printStackTrace()
        }.getOrNull()
    }

/**
 * Unlike the typed helpers, this one has no runCatching, so network and Retrofit exceptions reach
 * the caller. It returns the raw Retrofit response unchecked, and the caller owns its body and
 * must read or close it.
 */
suspend inline fun HttpClient.doRawGet(
    context: Context,
    url: String,
    params: Map<String, Any> = emptyMap(),
    interceptors: List<Interceptor> = emptyList()
): retrofit2.Response<ResponseBody> = HttpClient().newBuilder()
    .context(context)
    .url(url)
    .params(params)
    .addInterceptors(interceptors)
    .build()
    .run {
        val client = this
        buildRetrofit(buildClient(client.interceptors)).create(ApiService::class.java).run {
            if (client.params.isEmpty()) get(client.url) else get(client.url, client.params)
        }
    }

/**
 * params always go to post, even when empty; there is no overload choice as in doGet.
 */
suspend inline fun <reified T> HttpClient.doPost(
    url: String,
    params: Map<String, Any>,
    interceptors: List<Interceptor> = emptyList()
): T? = HttpClient().newBuilder()
    .url(url)
    .params(params)
    .addInterceptors(interceptors)
    .build()
    .run {
        val client = this
        runCatching {
            buildRetrofit(buildClient(client.interceptors)).create(ApiService::class.java).run {
                post(client.url, client.params)
            }.run {
                if (isResponseSuccess(this)) {
                    responseString(this).also {
                        if (DEBUG_MODE) Log.d("OmniSDK=> $tag", "post-jsonData: $it")
                    }.run {
                        object : TypeToken<T>() {}.type.let { type ->
                            when {
                                this != null -> try {
                                    Gson().fromJson<T>(this, type)
                                } catch (e: JsonParseException) {
                                    if (DEBUG_MODE) e.printStackTrace()
                                    null
                                } catch (e: Exception) {
                                    if (DEBUG_MODE) e.printStackTrace()
                                    null
                                }
                                else -> null
                            }
                        }
                    }
                } else null
            }
        }.onFailure {
            if (DEBUG_MODE) it.printStackTrace()
        }.getOrNull()
    }

/**
 * Sends params through ApiService.upload with no file parts; parsing and null handling follow
 * doPost.
 */
suspend inline fun <reified T> HttpClient.doUpload(
    url: String,
    params: Map<String, Any>,
    interceptors: List<Interceptor> = emptyList()
): T? = HttpClient().newBuilder()
    .url(url)
    .params(params)
    .addInterceptors(interceptors)
    .build()
    .run {
        val client = this
        runCatching {
            buildRetrofit(buildClient(client.interceptors)).create(ApiService::class.java).run {
                upload(client.url, client.params)
            }.run {
                if (isResponseSuccess(this)) {
                    responseString(this).also {
                        if (DEBUG_MODE) Log.d("OmniSDK=> $tag", "upload-jsonData: $it")
                    }.run {
                        object : TypeToken<T>() {}.type.let { type ->
                            when {
                                this != null -> try {
                                    Gson().fromJson<T>(this, type)
                                } catch (e: JsonParseException) {
                                    if (DEBUG_MODE) e.printStackTrace()
                                    null
                                } catch (e: Exception) {
                                    if (DEBUG_MODE) e.printStackTrace()
                                    null
                                }
                                else -> null
                            }
                        }
                    }
                } else null
            }
        }.onFailure {
            if (DEBUG_MODE) it.printStackTrace()
        }.getOrNull()
    }

suspend inline fun <reified T> HttpClient.doUploadFile(
    url: String,
    localFiles: List<String>,
    params: Map<String, Any>,
    interceptors: List<Interceptor> = emptyList()
): T? = HttpClient().newBuilder()
    .url(url)
    .params(params)
    .addInterceptors(interceptors)
    .build()
    .run {
        // Building the parts sits inside runCatching, so a bad path or an unreadable file also
        // ends as a null result.
        val client = this
        runCatching {
            val body = mutableListOf<MultipartBody.Part>()
            // Each path becomes one part under the form name "files", using the file's own name.
            // With two paths, a.png and b.png, two parts both named "files" are sent in list
            // order; an empty list sends no file parts.
            localFiles.forEach { path ->
                val file = File(path)
                if (DEBUG_MODE) Log.i("OmniSDK=> $tag", "upload file name: ${file.name}")
                // asRequestBody wraps the File without reading it, so a missing file shows up only
                // when the body is written during the call.
                file.asRequestBody("application/octet-stream".toMediaTypeOrNull()).apply {
                    body.add(MultipartBody.Part.createFormData("files", file.name, this))
                }
            }
            buildRetrofit(buildClient(client.interceptors)).create(ApiService::class.java).run {
                // The file parts and the params map go out in the same uploadFile request.
                uploadFile(client.url, body, client.params)
            }.run {
                if (isResponseSuccess(this)) {
                    responseString(this).also {
                        if (DEBUG_MODE) Log.d("OmniSDK=> $tag", "upload-jsonData: $it")
                    }.run {
                        object : TypeToken<T>() {}.type.let { type ->
                            when {
                                this != null -> try {
                                    Gson().fromJson<T>(this, type)
                                } catch (e: JsonParseException) {
                                    if (DEBUG_MODE) e.printStackTrace()
                                    null
                                } catch (e: Exception) {
                                    if (DEBUG_MODE) e.printStackTrace()
                                    null
                                }
                                else -> null
                            }
                        }
                    }
                } else null
            }
        }.onFailure {
            if (DEBUG_MODE) it.printStackTrace()
        }.getOrNull()
    }

/**
 * The whole download and decode runs on Dispatchers.IO, so callers may invoke it from the main
 * thread. The result is null for a failed status, a missing body, undecodable bytes or any thrown
 * error.
 */
suspend inline fun HttpClient.fetchImage(imageUrl: String): Bitmap? = withContext(Dispatchers.IO) {
    val client = HttpClient().newBuilder()
        .url(imageUrl)
        .build()
    runCatching {
        client.buildRetrofit(client.buildClient(client.interceptors)).create(ApiService::class.java).run {
            fetchImage(client.url)
        }.run {
            val responseBody = body()
            // Both checks must pass before decoding, since a successful status can still come with
            // a null body.
            if (client.isResponseSuccess(this) && responseBody != null) {
                responseBody.byteStream().let { stream ->
                    // The stream is closed after decoding, whether or not a bitmap came out or
                    // decoding threw.
                    try {
                        // decodeStream returns null instead of throwing when the bytes are not an
                        // image, so that null is passed through as the result.
                        BitmapFactory.decodeStream(stream)
                    } finally {
                        FileUtils.close(stream)
                    }
                }
            } else {
                // A streamed body of another status is closed unread.
                responseBody?.close()
                // Null is returned for a failed status or an absent body.
                null
            }
        }
    }.onFailure {
        // As in the other helpers, the error is logged only in debug builds and swallowed by
        // getOrNull.
        if (DEBUG_MODE) it.printStackTrace()
    }.getOrNull()
}

/**
 * Callers that cast the result back to MutableList and try to add or remove get an
 * UnsupportedOperationException. Later edits to the source list do not show up, since the view
 * wraps a copy.
 */
fun <T> List<T>.toImmutableList(): List<T> =
    Collections.unmodifiableList(toMutableList())  // Unmodifiable view over a copy of the list
