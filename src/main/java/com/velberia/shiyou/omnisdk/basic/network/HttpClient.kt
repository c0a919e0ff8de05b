/*
 * Sends one HTTP request per call to a relative url under a base URL, with the params and
 * interceptors taken from a Builder. Each request method builds a new OkHttpClient through
 * buildClient, wraps it in Retrofit through buildRetrofit, creates ApiService and calls the
 * matching endpoint. get, post, upload and uploadFile then check for a 200 status, read the body
 * as text and parse it with Gson into the reified type. Each of those four returns null on any
 * failure. rawGet returns the raw response and fetchImage decodes a bitmap. All clients share one
 * disk Cache per cache folder through the companion map.
 */
package com.velberia.shiyou.omnisdk.basic.network

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Log
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken
import com.velberia.shiyou.omnisdk.basic.ApplicationContextProvider
import com.velberia.shiyou.omnisdk.basic.FileUtils
import com.velberia.shiyou.omnisdk.basic.build.DEBUG_MODE
import com.velberia.shiyou.omnisdk.basic.network.interfaces.NetworkInterceptor
import com.velberia.shiyou.omnisdk.basic.network.service.ApiService
import com.velberia.shiyou.omnisdk.basic.resumeIfActive
import java.io.File
import java.net.HttpURLConnection
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.Cache
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.ResponseBody
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Call
import retrofit2.Response
import retrofit2.Retrofit

open class HttpClient(builder: Builder) {

    /**
     * A fresh Builder leaves context null, url empty and both params and interceptors empty.
     */
    constructor() : this(Builder())

    /**
     * Returns a blank Builder; nothing set on this client carries over to it.
     */
    open fun newBuilder(): Builder = Builder()

    @PublishedApi
    internal val tag: String = "HttpClient# "

    private val context: Context? = builder.context
    private val baseUrl: String = builder.baseUrl
    val url: String = builder.url
    /**
     * This is the builder's own map object, so later params() calls on that builder change what
     * this client sends.
     */
    val params: Map<String, Any> = builder.params

    val interceptors: List<Interceptor> = builder.interceptors.toImmutableList()

    /**
     * 验证 Http Response
     */
    fun isResponseSuccess(response: Response<ResponseBody>): Boolean {
        if (DEBUG_MODE) Log.d("OmniSDK=> $tag", "response isSuccessful: ${response.isSuccessful}, "
                + "http-code: ${response.code()}, message: ${response.message()} .")
        // Only 200 passes: a 201 or 204 has isSuccessful true but fails here, so the request
        // methods return null for it.
        return response.isSuccessful && response.code() == HttpURLConnection.HTTP_OK
    }

    /**
     * Calls string() on the body, which consumes it, so a response can be read this way only once;
     * an absent body resumes with null.
     */
    suspend fun Response<ResponseBody>.responseString(): String? {
        return suspendCancellableCoroutine { continuation ->
            val data = this@responseString.body()?.string()
            continuation.resumeIfActive(data)
        }
    }

    /**
     * The extension above compiles to the same JVM parameter list, so this overload needs its own
     * JVM name.
     */
    @JvmName("responseStringOf")
    suspend fun responseString(response: Response<ResponseBody>): String? = response.responseString()

    /**
     * Runs a GET and parses the body into T. Being inline with a reified T lets TypeToken capture
     * generic types such as List<Item>. A non-200 status, a null body, unparsable JSON or any
     * thrown error all yield null.
     */
    suspend inline fun <reified T> get(): T? {
        return try {
            val service = buildRetrofit(buildClient(interceptors)).create(ApiService::class.java)
            // With no params the query-free overload is used, so the url is sent unchanged.
            val response = if (params.isEmpty()) {
                service.get(url)
            } else {
                service.get(url, params)
            }
            if (!isResponseSuccess(response)) {
                return null
            }
            val data = response.responseString()

            if (DEBUG_MODE) {
                Log.d("OmniSDK=> $tag", "get-jsonData: $data")
            }
            if (data != null) {
                try {
                    // The anonymous subclass keeps T's full type arguments at runtime so Gson can
                    // rebuild nested generics.
                    val type = object : TypeToken<T>() {}.type
                    Gson().fromJson<T>(data, type)
                } catch (e: JsonParseException) {
                    if (DEBUG_MODE) e.printStackTrace()
                    null
                } catch (e: Exception) {
                    if (DEBUG_MODE) e.printStackTrace()
                    null
                }
            } else {
                null
            }
        } catch (e: Throwable) {
            if (DEBUG_MODE) e.printStackTrace()
            null
        }
    }

    /**
     * Unlike get, errors propagate and every status is returned as is; the caller reads and closes
     * the body.
     */
    suspend inline fun rawGet(): Response<ResponseBody> {
        val service = buildRetrofit(buildClient(interceptors)).create(ApiService::class.java)
        return if (params.isEmpty()) {
            service.get(url)
        } else {
            service.get(url, params)
        }
    }

    /**
     * Sends params through ApiService.post; status, text and parse handling match get.
     */
    suspend inline fun <reified T> post(): T? {
        return try {
            val service = buildRetrofit(buildClient(interceptors)).create(ApiService::class.java)
            val response = service.post(url, params)
            if (!isResponseSuccess(response)) return null

            val data = response.responseString()
            if (DEBUG_MODE) Log.d("OmniSDK=> $tag", "post-jsonData: $data")

            if (data != null) {
                try {
                    val type = object : TypeToken<T>() {}.type
                    Gson().fromJson<T>(data, type)
                } catch (e: JsonParseException) {
                    if (DEBUG_MODE) e.printStackTrace()
                    null
                } catch (e: Exception) {
                    if (DEBUG_MODE) e.printStackTrace()
                    null
                }
            } else {
                null
            }
        } catch (e: Throwable) {
            if (DEBUG_MODE) e.printStackTrace()
            null
        }
    }

    /**
     * Same flow as post, through ApiService.upload.
     */
    suspend inline fun <reified T> upload(): T? {
        return try {
            val service = buildRetrofit(buildClient(interceptors)).create(ApiService::class.java)
            val response = service.upload(url, params)

            if (!isResponseSuccess(response)) {
                return null
            }

            val data = response.responseString()

            if (DEBUG_MODE) Log.d("OmniSDK=> $tag", "upload-jsonData: $data")

            if (data != null) {
                try {
                    val type = object : TypeToken<T>() {}.type
                    Gson().fromJson<T>(data, type)
                } catch (e: JsonParseException) {
                    if (DEBUG_MODE) e.printStackTrace()
                    null
                } catch (e: Exception) {
                    if (DEBUG_MODE) e.printStackTrace()
                    null
                }
            } else {
                null
            }

        } catch (e: Throwable) {
            if (DEBUG_MODE) e.printStackTrace()
            null
        }
    }

    /**
     * @param localFiles: 上传本地文件的所在路径
     */
    suspend inline fun <reified T> uploadFile(localFiles: List<String>): T? {
        // Each path becomes one multipart part under the field name files, sent as octet-stream
        // under the file's own name. An empty list sends params with no file parts. A missing file
        // fails only when the body is written, which ends in null through the outer catch.
        return try {
            val files = mutableListOf<MultipartBody.Part>()
            localFiles.forEach {
                val file = File(it)
                if (DEBUG_MODE) Log.i("OmniSDK=> $tag", "upload file name: ${file.name}")
                val desc = "application/octet-stream".toMediaTypeOrNull() // 默认二进制单文件。
                val requestBody = file.asRequestBody(desc)
                val part = MultipartBody.Part.createFormData(
                    "files", file.name, requestBody
                )
                files.add(part)
            }
            val service = buildRetrofit(buildClient(interceptors)).create(ApiService::class.java)

            val response = service.uploadFile(url, files, params)
            if (!isResponseSuccess(response)) {
                return null
            }

            val data = response.responseString()

            if (DEBUG_MODE) Log.d("OmniSDK=> $tag", "upload-jsonData: $data")

            if (data != null) {
                try {
                    val type = object : TypeToken<T>() {}.type
                    Gson().fromJson<T>(data, type)
                } catch (e: JsonParseException) {
                    if (DEBUG_MODE) e.printStackTrace()
                    null
                } catch (e: Exception) {
                    if (DEBUG_MODE) e.printStackTrace()
                    null
                }
            } else {
                null
            }

        } catch (e: Throwable) {
            if (DEBUG_MODE) e.printStackTrace()
            null
        }
    }

    /**
     * Fetches the image at [url] and decodes it into a bitmap.
     */
    suspend inline fun fetchImage(): Bitmap? {
        return try {
            val service = buildRetrofit(buildClient(interceptors)).create(ApiService::class.java)
            val result: Response<ResponseBody> = service.fetchImage(url)
            val body = result.body()
            // A null body is treated like a failed status; a streamed body of another status is
            // closed unread.
            if (!isResponseSuccess(result) || body == null) {
                body?.close()
                return null
            }

            val stream = body.byteStream()
            // decodeStream returns null for data it cannot decode; the stream is closed either way,
            // also when decoding throws.
            try {
                BitmapFactory.decodeStream(stream)
            } finally {
                FileUtils.close(stream)
            }
        } catch (e: Throwable) {
            if (DEBUG_MODE) e.printStackTrace()
            null
        }
    }

    /**
     * Returns isCanceled after cancel(), which Retrofit reports as true once cancel has been
     * called, even on a finished call.
     */
    private fun <T> cancel(call: Call<T>): Boolean {
        call.cancel()
        return call.isCanceled
    }

    /**
     * A new OkHttpClient is made for each request, so connection pools are not shared between
     * requests, while the disk cache is. The cache folder comes from the builder's context or,
     * when none was set, from ApplicationContextProvider.autoContext.
     */
    fun buildClient(interceptors: List<Interceptor>): OkHttpClient {
        val builder = OkHttpClient().newBuilder()
        val cacheDir = context?.cacheDir ?: ApplicationContextProvider.autoContext!!.cacheDir
        val directory = File(cacheDir, "http_cache")
        // One Cache per folder for all clients: two would write the same journal.
        builder.cache(
            synchronized(caches) {
                // getOrPut opens the 50 MiB cache only on the first request for this folder. Later
                // clients reuse it, even with another context whose cacheDir gives an equal path.
                caches.getOrPut(directory) {
                    Cache(
                        directory = directory,
                        maxSize = 50L * 1024L * 1024L, // 50 MiB
                    )
                }
            }
        )
        // Interceptors that implement NetworkInterceptor run at network level, so they see
        // redirects but not cache hits. All others are application interceptors. Both kinds run in
        // list order.
        interceptors.forEach {
            if (it is NetworkInterceptor) {
                builder.addNetworkInterceptor(it)
            } else {
                builder.addInterceptor(it)
            }
        }

        // Added after the caller's application interceptors, so it logs requests as they have
        // changed them; BASIC logs request lines and response codes.
        val loggingInterceptor = HttpLoggingInterceptor()
        loggingInterceptor.setLevel(if (DEBUG_MODE) HttpLoggingInterceptor.Level.BASIC else HttpLoggingInterceptor.Level.NONE)
        builder.addInterceptor(loggingInterceptor)
        // callTimeout bounds the whole call, including OkHttp's retries on connection failure and
        // any redirects.
        builder.retryOnConnectionFailure(true)
            .connectTimeout(DEFAULT_CONNECT_TIMEOUT, TimeUnit.SECONDS)
            .callTimeout(DEFAULT_REQUEST_TIMEOUT, TimeUnit.SECONDS)
            .readTimeout(DEFAULT_READ_TIMEOUT, TimeUnit.SECONDS)
            .writeTimeout(DEFAULT_WRITE_TIMEOUT, TimeUnit.SECONDS)

        return builder.build()
    }

    /**
     * Retrofit rejects a base URL whose path does not end in '/', so baseUrl must keep its
     * trailing slash.
     */
    fun buildRetrofit(client: OkHttpClient): Retrofit {
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(client)
            .build()
    }

    /**
     * caches is read and written only inside synchronized(caches) in buildClient.
     */
    companion object {
        /** The disk caches opened so far, by folder; each stays open for the process. */
        private val caches = mutableMapOf<File, Cache>()
    }

    class Builder {

        /**
         * When left null, buildClient takes the cache folder from ApplicationContextProvider
         * instead.
         */
        internal var context: Context? = null

        internal var baseUrl: String = "https://api.omnisdk.com/"
        /**
         * Passed as is to ApiService; the request methods do not check it, and an empty value is
         * sent unchanged.
         */
        internal var url: String = ""

        /**
         * Kept in insertion order, which buildClient keeps when it registers them.
         */
        internal val interceptors: MutableList<Interceptor> = ArrayList()
        /**
         * For example, params(mapOf("a" to 1, "b" to null)) and then params(mapOf("a" to 2)) leave
         * {a=2}.
         */
        internal val params: MutableMap<String, Any> = mutableMapOf()

        /**
         * 可以不设置，默认值为 2。
         */
        private var bodyType: Int = DataType.JSON_OBJECT

        fun context(context: Context) = apply {
            this.context = context
        }

        fun url(url: String) = apply { this.url = url }

        /**
         * Entries merge into the existing map; repeated keys keep the latest value. Null values
         * are left out, as a query or a form cannot carry them.
         */
        fun params(params: Map<String, Any?> = emptyMap()) = apply { params.forEach { (key, value) -> if (value != null) this.params[key] = value } }

        private fun bodyType(bodyType: Int = DataType.JSON_OBJECT) = apply { this.bodyType = bodyType }

        /**
         * Appends to the interceptors already added, so two calls keep both lists, first list
         * first.
         */
        fun addInterceptors(interceptors: List<Interceptor> = emptyList()) = apply {
            if (interceptors.isNotEmpty()) this.interceptors.addAll(interceptors)
        }

        fun build() = HttpClient(builder = this)

    }

}
