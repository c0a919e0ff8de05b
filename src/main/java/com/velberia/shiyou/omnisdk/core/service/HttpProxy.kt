/*
 * Sends requests to the SDK backend and turns each JSON reply into a caller-chosen type, or null.
 * Every request function follows the same steps: it builds a fresh HttpClient from the path, the
 * parameters from addDefault, and the caller's interceptors plus a UserAgentInterceptor. It then
 * creates a Retrofit ApiService, makes one call, and decodes the body with Gson using a reified
 * TypeToken. addDefault merges device, app and channel fields with the caller's params and signs
 * the result, and ApplicationContextProvider.autoContext must be set before any request.
 */
package com.velberia.shiyou.omnisdk.core.service

import android.os.Build
import android.util.Log
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken
import com.velberia.shiyou.omnisdk.basic.ApplicationContextProvider
import com.velberia.shiyou.omnisdk.basic.DeviceUtils
import com.velberia.shiyou.omnisdk.basic.LogUtils
import com.velberia.shiyou.omnisdk.basic.SharePreferenceUtils
import com.velberia.shiyou.omnisdk.basic.getAndroidId
import com.velberia.shiyou.omnisdk.basic.getDeviceId
import com.velberia.shiyou.omnisdk.basic.sign
import com.velberia.shiyou.omnisdk.basic.toJson
import com.velberia.shiyou.omnisdk.basic.build.DEBUG_MODE
import com.velberia.shiyou.omnisdk.basic.build.SDK_VERSION
import com.velberia.shiyou.omnisdk.basic.network.HttpClient
import com.velberia.shiyou.omnisdk.basic.network.service.ApiService
import com.velberia.shiyou.omnisdk.core.getCpsOriginal
import com.velberia.shiyou.omnisdk.core.config.SDKInfo
import com.velberia.shiyou.omnisdk.core.entity.SupportPlatform
import com.velberia.shiyou.omnisdk.core.manager.InitManager
import java.io.File
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

object HttpProxy {

    /**
     * The function is inline and reified so that T's full generic type is available at the call
     * site, and public inline code may only touch public members, which is why addDefault is
     * public.
     */
    suspend inline fun <reified T> doGet(
        path: String,
        params: Map<String, Any?>,
        interceptors: List<Interceptor> = emptyList()
    ): T? {
        val httpClientBuilder = HttpClient()
        // addDefault runs outside runCatching, so if the context is missing its exception reaches
        // the caller instead of becoming a null result.
        val newParams = addDefault(params)
        // Builds a new list with UserAgentInterceptor after the caller's interceptors, so the
        // caller's list is not changed.
        val newInterceptors = interceptors + UserAgentInterceptor()
        val client = httpClientBuilder
            .newBuilder()
            .url(path)
            .params(newParams)
            .addInterceptors(newInterceptors)
            .build()

        // Building the client and Retrofit and making the suspend call all sit inside runCatching,
        // so any thrown exception turns into a failed Result instead of propagating.
        val responseResult = runCatching {
            val interceptor = client.buildClient(client.interceptors)
            val service = client.buildRetrofit(interceptor).create(ApiService::class.java)
            // An empty parameter map selects the one-argument get overload, which is called
            // without a parameter map.
            val response = if (client.params.isEmpty()) service.get(client.url) else {
                service.get(client.url, client.params)
            }

            // If the response is not successful, the result is null and the body is never read.
            if (client.isResponseSuccess(response)) {
                client.responseString(response).also {
                    LogUtils.d(client.tag, "get-jsonData: $it")
                }?.let {
                    try {
                        // The anonymous TypeToken subclass records the complete reified type, for
                        // example List<Order>, so Gson builds typed elements instead of generic
                        // maps.
                        Gson().fromJson<T>(it, object : TypeToken<T>() {}.type)
                    } catch (exception: JsonParseException) {
                        if (DEBUG_MODE) {
                            exception.printStackTrace()
                        }
                        null
                    } catch (exception: Exception) {
                        if (DEBUG_MODE) {
                            exception.printStackTrace()
                        }
                        null
                    }
                }
            } else null
        }

        // getOrNull collapses network errors, non-success responses and parse failures into one
        // null, so callers cannot tell them apart.
        return responseResult.onFailure {
            if (DEBUG_MODE) {
                it.printStackTrace()
            }
        }.getOrNull()
    }

    /**
     * Same flow as doGet, except that it always uses ApiService.post with the signed params, even
     * when they are empty.
     */
    suspend inline fun <reified T> doPost(
        path: String,
        params: Map<String, Any?>,
        interceptors: List<Interceptor> = emptyList()
    ): T? {
        val httpClientBuilder = HttpClient()
        val newParams = addDefault(params)
        val newInterceptors = interceptors + UserAgentInterceptor()
        val client = httpClientBuilder.newBuilder()
            .url(path)
            .params(newParams)
            .addInterceptors(newInterceptors)
            .build()

        val responseResult = runCatching {
            val interceptor = client.buildClient(client.interceptors)
            val service = client.buildRetrofit(interceptor).create(ApiService::class.java)
            val response = service.post(client.url, client.params)
            if (client.isResponseSuccess(response)) {
                client.responseString(response).also {
                    LogUtils.d(client.tag, "post-jsonData: $it")
                }?.let {
                    try {
                        Gson().fromJson<T>(it, object : TypeToken<T>() {}.type)
                    } catch (exception: JsonParseException) {
                        if (DEBUG_MODE) {
                            exception.printStackTrace()
                        }
                        null
                    } catch (exception: Exception) {
                        if (DEBUG_MODE) {
                            exception.printStackTrace()
                        }
                        null
                    }
                }
            } else null
        }

        return responseResult.onFailure {
            if (DEBUG_MODE) {
                it.printStackTrace()
            }
        }.getOrNull()
    }

    /**
     * 渠道支付结果回调
     */
    suspend inline fun <reified T> doPostChannelPayNotify(
        path: String,
        params: Map<String, Any?>,
        interceptors: List<Interceptor> = emptyList()
    ): T? {
        val httpClientBuilder = HttpClient()
        // isNew = false leaves out the channel_code, channel_sequence and plan_id duplicates that
        // the other request functions add; otherwise this matches doPost.
        val newParams = addDefault(params, false)
        val newInterceptors = interceptors + UserAgentInterceptor()
        val client = httpClientBuilder.newBuilder()
            .url(path)
            .params(newParams)
            .addInterceptors(newInterceptors)
            .build()

        val responseResult = runCatching {
            val interceptor = client.buildClient(client.interceptors)
            val service = client.buildRetrofit(interceptor).create(ApiService::class.java)
            val response = service.post(client.url, client.params)
            if (client.isResponseSuccess(response)) {
                client.responseString(response).also {
                    LogUtils.d(client.tag, "post-jsonData: $it")
                }?.let {
                    try {
                        Gson().fromJson<T>(it, object : TypeToken<T>() {}.type)
                    } catch (exception: JsonParseException) {
                        if (DEBUG_MODE) {
                            exception.printStackTrace()
                        }
                        null
                    } catch (exception: Exception) {
                        if (DEBUG_MODE) {
                            exception.printStackTrace()
                        }
                        null
                    }
                }
            } else null
        }

        return responseResult.onFailure {
            if (DEBUG_MODE) {
                it.printStackTrace()
            }
        }.getOrNull()
    }

    /**
     * Same flow as doPost, but it calls ApiService.upload with the signed params and sends no file
     * parts.
     */
    suspend inline fun <reified T> doUpload(
        path: String,
        params: Map<String, Any?>,
        interceptors: List<Interceptor> = emptyList()
    ): T? {
        val httpClientBuilder = HttpClient()
        val newParams = addDefault(params)
        val newInterceptors = interceptors + UserAgentInterceptor()
        val client = httpClientBuilder.newBuilder()
            .url(path)
            .params(newParams)
            .addInterceptors(newInterceptors)
            .build()

        val responseResult = runCatching {
            val interceptor = client.buildClient(client.interceptors)
            val service = client.buildRetrofit(interceptor).create(ApiService::class.java)
            val response = service.upload(client.url, client.params)
            if (client.isResponseSuccess(response)) {
                client.responseString(response).also {
                    LogUtils.d(client.tag, "upload-jsonData: $it")
                }?.let {
                    try {
                        Gson().fromJson<T>(it, object : TypeToken<T>() {}.type)
                    } catch (exception: JsonParseException) {
                        if (DEBUG_MODE) {
                            exception.printStackTrace()
                        }
                        null
                    } catch (exception: Exception) {
                        if (DEBUG_MODE) {
                            exception.printStackTrace()
                        }
                        null
                    }
                }
            } else null
        }

        return responseResult.onFailure {
            if (DEBUG_MODE) {
                it.printStackTrace()
            }
        }.getOrNull()
    }

    /**
     * 上传文件
     */
    suspend inline fun <reified T> doUploadFile(
        path: String,
        localFiles: List<String>,
        params: Map<String, Any?>,
        interceptors: List<Interceptor> = emptyList()
    ): T? {
        val httpClientBuilder = HttpClient()
        val newParams = addDefault(params)
        val newInterceptors = interceptors + UserAgentInterceptor()
        val client = httpClientBuilder.newBuilder()
            .url(path)
            .params(newParams)
            .addInterceptors(newInterceptors)
            .build()

        val responseResult = runCatching {
            // Each local path becomes one multipart part under the field name "files", with the
            // file's own name and type application/octet-stream. An empty list sends no file
            // parts.
            val parts = ArrayList<MultipartBody.Part>()
            localFiles.forEach {
                // The File is not checked here, and a missing or unreadable file surfaces when
                // OkHttp writes the body during the call. runCatching then turns that error into
                // null.
                val file = File(it)
                // Only the file name is logged, not its full path.
                LogUtils.i(client.tag, "upload file name: ${file.name}")
                val body = file.asRequestBody("application/octet-stream".toMediaTypeOrNull())
                parts.add(MultipartBody.Part.createFormData("files", file.name, body))
            }

            val interceptor = client.buildClient(client.interceptors)
            val service = client.buildRetrofit(interceptor).create(ApiService::class.java)
            // The file parts and the signed params go in the same uploadFile call.
            val response = service.uploadFile(client.url, parts, client.params)
            if (client.isResponseSuccess(response)) {
                client.responseString(response).also {
                    LogUtils.d(client.tag, "upload-jsonData: $it")
                }?.let {
                    try {
                        Gson().fromJson<T>(it, object : TypeToken<T>() {}.type)
                    } catch (exception: JsonParseException) {
                        if (DEBUG_MODE) {
                            exception.printStackTrace()
                        }
                        null
                    } catch (exception: Exception) {
                        if (DEBUG_MODE) {
                            exception.printStackTrace()
                        }
                        null
                    }
                }
            } else null
        }

        return responseResult.onFailure {
            if (DEBUG_MODE) {
                it.printStackTrace()
            }
        }.getOrNull()
    }

    /**
     * 为请求参数添加默认参数
     */
    fun addDefault(params: Map<String, Any?>, isNew: Boolean = true): Map<String, Any> {
        // The !! throws if no application context has been provided yet.
        val context = ApplicationContextProvider.autoContext!!
        // linkedMapOf keeps insertion order, so the defaults come first. A later putAll with an
        // existing key replaces the value but keeps the key's first position. client_info holds
        // the nested device map from addDateInfo serialized to a JSON string, and
        // request_timestamp is in epoch milliseconds.
        val baseParams = linkedMapOf<String, Any?>(
            "client_plat" to "android",
            "phone_model" to DeviceUtils.getPhoneModel(),
            "phone_brand" to Build.BRAND,
            "device_id" to SharePreferenceUtils.getDeviceId(),
            "phone_android_id" to SharePreferenceUtils.getAndroidId(),
            "package_name" to context.getPackageName(),
            "app_id" to SDKInfo.omniAppId,
            "app_channel_name" to SDKInfo.omniChannelName,
            "app_channel" to SDKInfo.omniChannelId,
            "release_version" to SDKInfo.omniPlanId,
            "sdk_version" to SDK_VERSION,
            "build_number" to SDKInfo.omniBuildNumber,
            "client_info" to addDateInfo().toJson(),
            "request_timestamp" to System.currentTimeMillis(),
        )
        // With isNew true, the channel name, channel id and plan id are sent a second time under
        // the names channel_code, channel_sequence and plan_id. For example, an omniChannelId of
        // 12 appears as both app_channel and channel_sequence.
        if (isNew) {
            baseParams.putAll(
                mapOf(
                    "channel_code" to SDKInfo.omniChannelName,
                    "channel_sequence" to SDKInfo.omniChannelId,
                    "plan_id" to SDKInfo.omniPlanId
                )
            )
        }

        // Only the OMNI_CN and XG platforms can add ad_channel_id. Every other platform adds
        // nothing at this step.
        when (InitManager.instance.supportPlatform) {
            SupportPlatform.OMNI_CN,
            SupportPlatform.XG -> {
                baseParams.putAll(mutableMapOf<String, Any?>().apply {
                    val cpsOriginal = SharePreferenceUtils.getCpsOriginal(context)
                    // A blank stored CPS value leaves ad_channel_id out, so an empty map is merged
                    // and nothing changes.
                    if (cpsOriginal.isNotBlank()) {
                        this["ad_channel_id"] = cpsOriginal
                    }
                })
            }

            else -> {

            }
        }

        // Caller params are merged last, so they override any default with the same key. For
        // example, passing "app_id" to "x" replaces SDKInfo.omniAppId in the signed request.
        baseParams.putAll(params)
        // Logs the merged map, device identifiers included, at info level before signing.
        LogUtils.i("HttpProxy", "http-params: $baseParams")
        // The result is whatever sign produces from the merged map, typed as a map of non-null
        // values. Every request function sends this map as its params.
        return baseParams.sign()
    }

    /**
     * Builds the nested map that addDefault serializes into client_info. platform and sdk_version
     * repeat top-level fields, and android_sdk is the integer API level, not the release string.
     */
    private fun addDateInfo(): Map<String, Any?> {
        val platform = "android"
        val deviceOs = mapOf(
            "brand" to Build.BRAND,
            "product" to Build.PRODUCT,
            "device" to Build.DEVICE,
            "display" to Build.DISPLAY,
            "model" to Build.MODEL,
            "os_version" to Build.VERSION.RELEASE,
            "android_sdk" to Build.VERSION.SDK_INT
        )
        return mapOf(
            "platform" to platform,
            "sdk_version" to SDK_VERSION,
            "device_id" to SharePreferenceUtils.getDeviceId(),
            "device_os" to deviceOs,
            "phone_android_id" to SharePreferenceUtils.getAndroidId()
        )
    }
}
