/*
 * Loads the SDK's remote configuration, keeps it as a JSON file under the app's files directory,
 * and merges it with the build configuration into SDKInfo. initSDKInfo calls requestConfig on the
 * IO dispatcher, which returns the cached map while its expiry time lies ahead and otherwise calls
 * request. request sends a signed GET with If-Modified-Since, turns a 304 or 200 reply into a
 * GetConfigResponse and passes it to handleResult, which saves and returns the map. Any failure
 * goes to retry, which waits and calls request again until the count passes retryMaxCount, then
 * falls back to the cache or throws. The cache file and the lazily set enable flag are shared
 * state.
 */
package com.velberia.shiyou.omnisdk.core.manager

import android.content.Context
import android.util.Log
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken
import com.velberia.shiyou.omnisdk.basic.AppUtils
import com.velberia.shiyou.omnisdk.basic.FileUtils
import com.velberia.shiyou.omnisdk.basic.SharePreferenceUtils
import com.velberia.shiyou.omnisdk.basic.TimeUtils
import com.velberia.shiyou.omnisdk.basic.build.DEBUG_MODE
import com.velberia.shiyou.omnisdk.basic.build.SDK_VERSION
import com.velberia.shiyou.omnisdk.basic.network.HttpClient
import com.velberia.shiyou.omnisdk.basic.network.interceptor.HeaderInterceptor
import com.velberia.shiyou.omnisdk.basic.network.service.ApiService
import com.velberia.shiyou.omnisdk.basic.sign
import com.velberia.shiyou.omnisdk.basic.toJson
import com.velberia.shiyou.omnisdk.basic.toMap
import com.velberia.shiyou.omnisdk.core.config.OmniSDKBuild
import com.velberia.shiyou.omnisdk.core.config.SDKConfigInfo
import com.velberia.shiyou.omnisdk.core.config.SDKInfo
import com.velberia.shiyou.omnisdk.core.entity.GetConfigRequest
import com.velberia.shiyou.omnisdk.core.entity.GetConfigResponse
import com.velberia.shiyou.omnisdk.core.service.UserAgentInterceptor
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import okhttp3.Interceptor

object ConfigManager {
    private const val VERSION = "v1"
    private const val cacheDomain = "com.seayoo.omnisdk"

    private const val cacheFile = "omnisdk_config.json"

    /**
     * Null means the assets have not been checked yet; once set, the value is kept for the life of
     * the process.
     */
    private var enable: Boolean? = null

    private const val preferenceKey = "omnisdk_config_version"

    private const val OMNISDK_RESOURCE_FOLDER = "shiyou"

    private const val OMNISDK_BUILD_CONFIG = "omnisdk_build.json"

    private const val retryTimeMillis = 2000L // 默认间隔时间

    private const val retryMaxCount = 5

    private const val cacheKeyExpireTimeMillis = "expire_time_millis"

    private const val cacheKeyLastModified = "last_modified"

    private const val cacheKeyCacheControl = "cache_control"

    private const val TAG = "ConfigManager# "
    /**
     * Returns true only when assets/shiyou lists omnisdk_build.json; a null listing from
     * assets.list is treated as an empty one.
     */
    fun enableServerParameters(context: Context): Boolean {
        if (enable == null) {
            val assetsList = context.assets.list(OMNISDK_RESOURCE_FOLDER)
            if (DEBUG_MODE) {
                Log.d("OmniSDK=> $TAG", "the assets list: ${assetsList.contentToString()}")
            }
            enable = (assetsList ?: arrayOf()).contains(OMNISDK_BUILD_CONFIG)
        }

        return enable ?: false
    }

    private fun createGetConfigRequest(context: Context): GetConfigRequest {
        return GetConfigRequest(
            appId = OmniSDKBuild.getOmniAppId(),
            planId = OmniSDKBuild.getOmniPlanId(),
            channelId = OmniSDKBuild.getOmniChannelName(),
            channelVersion = OmniSDKBuild.getOmniChannelVersion(),
            sdkVersion = SDK_VERSION,
            appVersion = AppUtils.getAppVersionName(context)
        )
    }

    /**
     * The three cache metadata keys are written first, so result entries with the same names
     * overwrite them; result!! throws if the response carries no result.
     */
    private fun responseToMap(response: GetConfigResponse): MutableMap<String, Any?> {
        val map = mutableMapOf<String, Any?>()
        map[cacheKeyExpireTimeMillis] = response.getExpireTimeMillis()
        map[cacheKeyLastModified] = response.getLastModifiedFormattedString()
        map[cacheKeyCacheControl] = response.getCacheControlSeconds()
        map.putAll(response.result!!.resultMap)
        return map
    }

    /**
     * Reads filesDir/com.seayoo.omnisdk/omnisdk_config.json and returns null when the file is
     * absent, so callers treat a missing file as no cache.
     */
    fun getCache(context: Context): Map<String, Any?>? {
        val cachePath = context.filesDir.toString() + "/$cacheDomain/$cacheFile"
        if (!FileUtils.isExists(cachePath)) {
            return null
        }

        val cacheFile = FileUtils.readFile(File(cachePath))
        if (DEBUG_MODE) {
            Log.d("OmniSDK=> $TAG", "get cache: \n $cacheFile")
        }
        return cacheFile.toMap()
    }

    private fun saveCache(context: Context, map: Map<String, Any?>) {
        val cacheDomainPath = context.filesDir.toString() + "/$cacheDomain"
        FileUtils.mkdirs(cacheDomainPath)

        val cacheFilePath = "${cacheDomainPath}/${cacheFile}"
        val json = map.toJson()
        FileUtils.writeFile(json, cacheFilePath)
        if (DEBUG_MODE) {
            Log.d("OmniSDK=> $TAG", "save file: $cacheFilePath")
        }
        // VERSION is stored under preferenceKey after every write; nothing in this file reads it
        // back.
        SharePreferenceUtils.putString(preferenceKey, VERSION, null)
    }

    /**
     * retryCount starts at 1 and is threaded through retry, so the pair forms a loop bounded by
     * retryMaxCount rather than unbounded recursion.
     */
    private suspend fun request(context: Context, lastModified: String?, retryCount: Int = 1): Map<String, Any?> {
        val request = createGetConfigRequest(context)
        try {
            val interceptors = mutableListOf<Interceptor>()
            val headers = mutableMapOf<String, String>()
            // Only a known Last-Modified value is sent; a first fetch with no cache passes null,
            // so no conditional header is added.
            if (lastModified != null) {
                headers["If-Modified-Since"] = lastModified
            }
            interceptors.add(HeaderInterceptor(headers))
            interceptors.add(UserAgentInterceptor())
            val params = mutableMapOf<String, Any?>()
            // toMap()!! throws inside the try block, so a null map is handled like any other
            // failure and leads to a retry.
            params.putAll(request.toMap()!!)
            val api = HttpClient().newBuilder()
                .context(context)
                .url(UrlManager.instance.getInitConfigUrl() + "/" + request.appId)
                .params(params.sign())
                .addInterceptors(interceptors)
                .build()

            val client = api.buildClient(api.interceptors)
            val retrofit = api.buildRetrofit(client)
            val apiService = retrofit.create(ApiService::class.java)
            val response = if (api.params.isEmpty()) {
                apiService.get(api.url)
            } else {
                apiService.get(api.url, api.params)
            }

            var result: GetConfigResponse? = null
            // A 304 has no body, so the response is built only from headers; handleResult later
            // restores the full map from the cache.
            if (response.code() == 304) {
                result = GetConfigResponse(
                    statusCode = 304,
                    cacheControl = response.headers()["Cache-Control"] ?: "no-cache",
                    lastModified = response.headers()["Last-Modified"] ?: ""
                )
            } else if (response.code() == 200 && response.body() != null) {
                val body = response.body()!!
                val json = body.string()
                // A body that cannot be parsed yields null, which the check below sends to retry.
                result = try {
                    Gson().fromJson<GetConfigResponse>(json, object : TypeToken<GetConfigResponse>() {}.type)
                } catch (e: JsonParseException) {
                    if (DEBUG_MODE) {
                        e.printStackTrace()
                    }
                    null
                } catch (e: Exception) {
                    if (DEBUG_MODE) {
                        e.printStackTrace()
                    }
                    null
                }
                // Header values replace whatever the body held; a missing Cache-Control defaults
                // to "no-cache" and a missing Last-Modified defaults to an empty string.
                result?.let {
                    it.cacheControl = response.headers()["Cache-Control"] ?: "no-cache"
                    it.statusCode = 200
                    it.lastModified = response.headers()["Last-Modified"] ?: ""
                }
            }

            // Any other status code, a null result or a non-zero code falls through to retry.
            if (result != null && result.code == 0) {
                return handleResult(context, result)
            }
        } catch (e: Exception) {
            if (DEBUG_MODE) {
                Log.d("OmniSDK=> $TAG", "failed to request config, reason: ${e.message}")
            }
        }
        return retry(context, lastModified, retryCount)
    }

    private suspend fun retry(context: Context, lastModified: String?, retryCount: Int = 0): Map<String, Any?> {
        // Trace: request(1) fails, so retry(1) waits 2000 ms and calls request(2); this repeats up
        // to request(6), whose failure reaches retry(6). Since 6 > 5, the result is six attempts
        // with about 10 s of waiting before the cache is used or MaxRetryReachedException is
        // thrown.
        if (retryCount > retryMaxCount) {
            val cache = getCache(context)
            if (cache == null) {
                throw MaxRetryReachedException("Network request reached maximum retries.")
            } else {
                return cache
            }
        } else {
            if (DEBUG_MODE) {
                Log.d("OmniSDK=> $TAG", "$retryCount retry after $retryTimeMillis milliseconds")
            }
            delay(retryTimeMillis)
            return request(context, lastModified, retryCount + 1)
        }
    }

    private fun handleResult(context: Context, response: GetConfigResponse): Map<String, Any?> {
        if (DEBUG_MODE) {
            Log.d("OmniSDK=> $TAG", "handle result, status_code: ${response.statusCode}, cache_control: ${response.cacheControl}, " +
                "last_modified: ${response.lastModified}")
        }
        if (response.configNotChanged()) {
            if (DEBUG_MODE) {
                Log.d("OmniSDK=> $TAG", "handle result, config not changed.")
            }
            // An unchanged-config answer is only usable together with a stored cache;
            // CacheNotExist is thrown when none exists.
            val cache = getCache(context) ?: throw CacheNotExist("the cache file not exist")

            val mutableCache = cache.toMutableMap()
            // toString().toInt() throws when the stored value is missing (its text is "null") or
            // is not integer text.
            val cacheControlSeconds = mutableCache[cacheKeyCacheControl].toString().toInt()

            // Only the expiry is refreshed; the cached configuration values are kept and written
            // back with the new deadline.
            mutableCache[cacheKeyExpireTimeMillis] = TimeUtils.getExpirationTimeMillis(cacheControlSeconds)
            saveCache(context, mutableCache)
            return mutableCache
        }

        val responseToMap = responseToMap(response)
        // When isCache() is false, the map is returned but not saved, so the next call finds the
        // older file or no cache at all.
        if (response.isCache()) {
            saveCache(context, responseToMap)
        }
        return responseToMap
    }

    private suspend fun requestConfig(context: Context): Map<String, Any?> = withContext(Dispatchers.IO) {
        val cache = getCache(context)
        if (cache != null) {
            // A missing or non-Long expiry becomes 0, which makes the cache count as expired.
            // Example: an expiry of 1,000,000 at a current time of 999,000 leaves 1000 ms, so the
            // cache is returned without a request.
            val expiresTimes = cache[cacheKeyExpireTimeMillis] as? Long ?: 0L
            val lastModified = cache[cacheKeyLastModified] as? String ?: ""
            val remainTimeMillis = expiresTimes - TimeUtils.getCurrentTimeMillis()
            if (remainTimeMillis <= 0) {
                if (DEBUG_MODE) {
                    Log.d("OmniSDK=> $TAG", "cache expired.")
                }
                return@withContext request(context, lastModified)
            } else {
                if (DEBUG_MODE) {
                    Log.d("OmniSDK=> $TAG", "cache is valid, remaining time: $remainTimeMillis ms.")
                }
                return@withContext cache
            }
        } else {
            if (DEBUG_MODE) {
                Log.d("OmniSDK=> $TAG", "cache not exist.")
            }
            return@withContext request(context, null)
        }
    }

    suspend fun initSDKInfo(context: Context) {
        val requestConfig = requestConfig(context)

        // Map plus lets entries from the remote config replace build entries that have the same
        // key.
        val totalMap = OmniSDKBuild.toMap() + requestConfig

        val json = totalMap.toJson()
        val parsedConfigInfo = try {
            Gson().fromJson<SDKConfigInfo?>(json, object : TypeToken<SDKConfigInfo>() {}.type)
        } catch (e: JsonParseException) {
            if (DEBUG_MODE) {
                e.printStackTrace()
            }
            null
        } catch (e: Exception) {
            if (DEBUG_MODE) {
                e.printStackTrace()
            }
            null
        }
        // A failed parse leaves null here, and !! turns it into a NullPointerException that
        // propagates to the caller.
        val sdkConfigInfo = parsedConfigInfo!!
        SDKInfo.loadConfig(sdkConfigInfo, totalMap, context)
        // DEBUG_MODE changes only after the config is loaded, so all logging before this line uses
        // the earlier value.
        DEBUG_MODE = sdkConfigInfo.debugMode.toBoolean()
    }
}
