/*
 * Abstract base for ad plugins, with two suspend calls that post a JSON form to the SDK server and
 * return the decoded payload. requestRewardedAd fetches reward details for a placement, and
 * verifyAdImpression checks one impression id. Both follow the same path: build params plus
 * defaults, build an HttpClient, POST through Retrofit and decode an SGResult wrapper with Gson.
 * On success they return the payload; on failure they send an error to the given listeners and
 * return null. preloadAd, showAd and isSupported do nothing here, so a concrete platform plugin
 * must override them.
 */
package com.velberia.shiyou.omnisdk.core.plugin

import android.app.Activity
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken
import com.velberia.shiyou.omnisdk.basic.LogUtils
import com.velberia.shiyou.omnisdk.basic.build.DEBUG_MODE
import com.velberia.shiyou.omnisdk.basic.network.HttpClient
import com.velberia.shiyou.omnisdk.basic.network.interceptor.RetryInterceptor
import com.velberia.shiyou.omnisdk.basic.network.service.ApiService
import com.velberia.shiyou.omnisdk.core.callback.inner.PreloadAdListener
import com.velberia.shiyou.omnisdk.core.callback.inner.ShowAdListener
import com.velberia.shiyou.omnisdk.core.config.OmniResponseCode
import com.velberia.shiyou.omnisdk.core.config.SDKInfo
import com.velberia.shiyou.omnisdk.core.entity.RewardedAdInfo
import com.velberia.shiyou.omnisdk.core.entity.SGResult
import com.velberia.shiyou.omnisdk.core.entity.VerifyAdImpression
import com.velberia.shiyou.omnisdk.core.entity.error.SdkErrorCode
import com.velberia.shiyou.omnisdk.core.entity.options.SdkAdOptions
import com.velberia.shiyou.omnisdk.core.entity.result.SdkResult
import com.velberia.shiyou.omnisdk.core.interfaces.IAds
import com.velberia.shiyou.omnisdk.core.manager.CoreAccountManager
import com.velberia.shiyou.omnisdk.core.manager.UrlManager
import com.velberia.shiyou.omnisdk.core.service.HttpProxy
import com.velberia.shiyou.omnisdk.core.service.UserAgentInterceptor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Interceptor

/**
 * 广告插件类
 *
 * 主要作用：提供广告加载、展示、奖励验证等核心功能
 * 补充说明：继承通用插件功能，封装广告相关操作，支持广告的预加载、展示及奖励查询和验证
 *
 */
abstract class AdsPlugin : GeneralPlugin(), IAds {

    /**
     * Gives getAdPlatform() with null turned into an empty string, so params and log tags never
     * hold null. The JvmName keeps this private getter from clashing with the JVM signature of
     * getAdPlatform().
     */
    private val adPlatform: String @JvmName("adPlatformOrEmpty") get() = getAdPlatform().orEmpty()

    /**
     * 请求广告奖励信息
     *
     * 主要作用：异步请求广告奖励信息，处理成功与失败
     * 补充说明：成功时返回奖励信息，失败时通过回调传递错误
     *
     * @param placementId 位置 ID
     * @param preloadAdListener 预加载回调
     * @param showAdListener 显示回调
     * @return RewardedAdInfo? ：广告奖励信息
     */
    suspend fun requestRewardedAd(
        placementId: String,
        preloadAdListener: PreloadAdListener? = null,
        showAdListener: ShowAdListener? = null
    ): RewardedAdInfo? {
        // Runs the blocking request on the IO dispatcher, so the failure callbacks below are also
        // called from that IO thread, not the caller's thread.
        return withContext(Dispatchers.IO) {
            val userInfo = CoreAccountManager.instance.user
            // SDKInfo.omniAppId must be numeric: toInt() runs outside the runCatching, so a
            // NumberFormatException reaches the caller instead of the listeners.
            val params: MutableMap<String, Any> = mutableMapOf(
                "app_id" to SDKInfo.omniAppId.toInt(),
                "placement_id" to placementId,
                "ad_platform" to adPlatform,
                "uid" to (userInfo?.cpUid ?: ""),
            )

            val url = UrlManager.instance.sdkUrl.function.rewardedAd
            val requestParams = HttpProxy.addDefault(params)
            // Only the user agent interceptor is added here, with no RetryInterceptor as
            // verifyAdImpression uses.
            val interceptors = emptyList<Interceptor>() + UserAgentInterceptor()
            val client = HttpClient().newBuilder()
                .url(url)
                .params(requestParams)
                .addInterceptors(interceptors)
                .build()

            // Any failure becomes a null result. The inner try covers Gson decoding, and the
            // getOrElse covers exceptions from building the client or the network call. A
            // non-success HTTP status or a null body string also yields null.
            val sgResult: SGResult<RewardedAdInfo>? = runCatching<SGResult<RewardedAdInfo>?> {
                val apiService = client.buildRetrofit(client.buildClient(client.interceptors))
                    .create(ApiService::class.java)
                val response = apiService.post(client.url, client.params)
                if (!client.isResponseSuccess(response)) return@runCatching null
                val jsonData = client.responseString(response)
                LogUtils.d(client.tag, "post-jsonData: $jsonData")
                if (jsonData == null) return@runCatching null
                try {
                    Gson().fromJson<SGResult<RewardedAdInfo>>(
                        jsonData,
                        object : TypeToken<SGResult<RewardedAdInfo>>() {}.type
                    )
                } catch (e: JsonParseException) {
                    if (DEBUG_MODE) e.printStackTrace()
                    null
                } catch (e: Exception) {
                    if (DEBUG_MODE) e.printStackTrace()
                    null
                }
            }.getOrElse {
                if (DEBUG_MODE) it.printStackTrace()
                null
            }

            LogUtils.i(adPlatform, "requestRewardedAd sgResult：$sgResult")
            var rewardedInfo: RewardedAdInfo? = null
            // Default error reported when no wrapper was decoded at all, for example after a
            // network failure or bad JSON.
            var errorInfo = -1 to "unknown"
            if (sgResult != null) {
                // Once a wrapper exists, its own code and reason replace the default, even when
                // the payload turns out to be missing.
                errorInfo = sgResult.code to sgResult.reason
                if (sgResult.code == OmniResponseCode.success.first) {
                    val rewardedAdInfo: RewardedAdInfo? = sgResult.result
                    if (rewardedAdInfo != null) {
                        LogUtils.d(adPlatform, "rewardedInfo $sgResult")
                        rewardedInfo = rewardedAdInfo
                    }
                }
            }

            // Success needs the code to equal both OmniResponseCode.success.first and 0, and a
            // non-null result. For example, code 0 with a null result still fails and reports the
            // pair 0 and the server's reason.
            return@withContext if (errorInfo.first != -1 && errorInfo.first == 0 && rewardedInfo != null) {
                LogUtils.i(adPlatform, "requestRewardedAd-success: $rewardedInfo")
                rewardedInfo
            } else {
                LogUtils.e(adPlatform, "requestRewardedAd fail")
                // The code and reason are passed to SERVER_ERROR as a one-entry map, so every
                // failure path uses that error kind.
                val error = SdkErrorCode.SERVER_ERROR.convertError(mapOf(errorInfo.first to errorInfo.second))
                // Both listeners, if given, get the same failure before null is returned.
                preloadAdListener?.onPreloadAd(SdkResult.fail(error))
                showAdListener?.onShowAd(SdkResult.fail(error))
                null
            }
        }
    }

    /**
     * 验证当前广告展示
     *
     * 主要作用：异步验证广告展示并获取奖励信息
     * 补充说明：成功时返回验证信息，失败时通过回调传递错误
     *
     * @param impressionId 广告展示 ID
     * @param showAdListener 广告显示回调
     * @return VerifyAdImpression? ：广告验证信息
     */
    suspend fun verifyAdImpression(impressionId: String, showAdListener: ShowAdListener? = null): VerifyAdImpression? {
        // Same IO-dispatcher flow as requestRewardedAd, but it sends impression_id in place of
        // placement_id and uid.
        return withContext(Dispatchers.IO) {
            val params: MutableMap<String, Any> = mutableMapOf(
                "app_id" to SDKInfo.omniAppId.toInt(),
                "impression_id" to impressionId,
                "ad_platform" to adPlatform,
            )

            val url = UrlManager.instance.sdkUrl.function.verifyAdImpression
            val requestParams = HttpProxy.addDefault(params)
            // A RetryInterceptor built with 5 is placed ahead of the user agent interceptor, so
            // the client gets retry handling that requestRewardedAd's client lacks.
            val interceptors = listOf<Interceptor>(RetryInterceptor(5)) + UserAgentInterceptor()
            val client = HttpClient().newBuilder()
                .url(url)
                .params(requestParams)
                .addInterceptors(interceptors)
                .build()

            // Decoding and exception handling match requestRewardedAd: a bad status, a null body,
            // a parse error or a thrown exception all leave sgResult null.
            val sgResult: SGResult<VerifyAdImpression>? = runCatching<SGResult<VerifyAdImpression>?> {
                val apiService = client.buildRetrofit(client.buildClient(client.interceptors))
                    .create(ApiService::class.java)
                val response = apiService.post(client.url, client.params)
                if (!client.isResponseSuccess(response)) return@runCatching null
                val jsonData = client.responseString(response)
                LogUtils.d(client.tag, "post-jsonData: $jsonData")
                if (jsonData == null) return@runCatching null
                try {
                    Gson().fromJson<SGResult<VerifyAdImpression>>(
                        jsonData,
                        object : TypeToken<SGResult<VerifyAdImpression>>() {}.type
                    )
                } catch (e: JsonParseException) {
                    if (DEBUG_MODE) e.printStackTrace()
                    null
                } catch (e: Exception) {
                    if (DEBUG_MODE) e.printStackTrace()
                    null
                }
            }.getOrElse {
                if (DEBUG_MODE) it.printStackTrace()
                null
            }

            LogUtils.i(adPlatform, "verifyAdImpression sgResult：$sgResult")
            var verifyAdImpressionInfo: VerifyAdImpression? = null
            var errorInfo = -1 to "unknown"
            if (sgResult != null) {
                errorInfo = sgResult.code to sgResult.reason
                if (sgResult.code == OmniResponseCode.success.first) {
                    val impression: VerifyAdImpression? = sgResult.result
                    if (impression != null) {
                        LogUtils.d(adPlatform, "verifyAdImpression $sgResult")
                        verifyAdImpressionInfo = impression
                    }
                }
            }

            // Returns the impression only when the code is 0 and a result exists. Otherwise it
            // reports the error, or -1 and "unknown" when nothing was decoded.
            return@withContext if (errorInfo.first != -1 && errorInfo.first == 0 && verifyAdImpressionInfo != null) {
                LogUtils.i(adPlatform, "verifyAdImpression-success: $verifyAdImpressionInfo")
                verifyAdImpressionInfo
            } else {
                LogUtils.e(adPlatform, "verifyAdImpression fail")
                val error = SdkErrorCode.SERVER_ERROR.convertError(mapOf(errorInfo.first to errorInfo.second))
                // Only the show listener gets this failure, since verification has no preload
                // step.
                showAdListener?.onShowAd(SdkResult.fail(error))
                null
            }
        }
    }

    /**
     * Empty body: a platform plugin that supports preloading must override this, or the listener
     * is never called.
     */
    override fun preloadAd(activity: Activity, adOpts: SdkAdOptions, listener: PreloadAdListener) {

    }

    /**
     * Empty body, so the listener is never called unless a subclass overrides this.
     */
    override fun showAd(activity: Activity, adOpts: SdkAdOptions, listener: ShowAdListener) {

    }

    /**
     * The base class reports every function name as unsupported, and a subclass overrides this to
     * list what it handles.
     */
    override fun isSupported(functionName: String): Boolean {
        return false
    }
}
