/*
 * Runs the SDK's startup steps as one process-wide singleton: loading the security library,
 * fetching the OAID, recording first-install and device identifiers, scheduling background
 * workers, applying a server data switch that turns on Bugly and Sentry, and resolving a device
 * id. Each step is a separate public method, and callers choose the order. Values written to
 * SharePreferenceUtils, SentryTrack.CachedConfig and BuglyUtils.isBugly are read back on later
 * calls. loadDataSwitch and fetchDeviceId start work on new IO coroutine scopes and return at
 * once; only loadDataSwitch hands back its Job so a caller can wait for it.
 */
package com.velberia.shiyou.omnisdk.project.manager

import android.content.Context

import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.PeriodicWorkRequest
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.google.gson.JsonParseException

import com.velberia.shiyou.omnisdk.basic.BuglyUtils
import com.velberia.shiyou.omnisdk.basic.DeviceUtils
import com.velberia.shiyou.omnisdk.basic.KotlinReflect
import com.velberia.shiyou.omnisdk.basic.LogUtils
import com.velberia.shiyou.omnisdk.basic.SharePreferenceUtils
import com.velberia.shiyou.omnisdk.basic.getAndroidId
import com.velberia.shiyou.omnisdk.basic.getDeviceId
import com.velberia.shiyou.omnisdk.basic.md5
import com.velberia.shiyou.omnisdk.basic.setAndroidId
import com.velberia.shiyou.omnisdk.basic.setDeviceId
import com.velberia.shiyou.omnisdk.basic.postDelayed
import com.velberia.shiyou.omnisdk.basic.build.DEBUG_MODE
import com.velberia.shiyou.omnisdk.basic.build.SDK_VERSION
import com.velberia.shiyou.omnisdk.core.config.SDKInfo
import com.velberia.shiyou.omnisdk.core.entity.DataEventSwitch
import com.velberia.shiyou.omnisdk.core.entity.SGResult
import com.velberia.shiyou.omnisdk.core.entity.SentryConfig
import com.velberia.shiyou.omnisdk.core.manager.ConfigManager
import com.velberia.shiyou.omnisdk.core.manager.InitManager
import com.velberia.shiyou.omnisdk.core.manager.UrlManager
import com.velberia.shiyou.omnisdk.core.service.HttpProxy
import com.velberia.shiyou.omnisdk.core.service.UserAgentInterceptor
import com.velberia.shiyou.omnisdk.core.utils.SentryTrack
import com.velberia.shiyou.omnisdk.basic.network.HttpClient
import com.velberia.shiyou.omnisdk.basic.network.interceptor.RetryInterceptor
import com.velberia.shiyou.omnisdk.basic.network.service.ApiService
import com.velberia.shiyou.omnisdk.project.getFirstInstalled
import com.velberia.shiyou.omnisdk.project.setFirstInstalled
import com.velberia.shiyou.omnisdk.project.workerNotifyDelivered
import com.velberia.shiyou.omnisdk.project.utils.OAIdHelper
import com.velberia.shiyou.omnisdk.project.worker.ConsumeWorker
import com.velberia.shiyou.omnisdk.project.worker.PayTradeWorker

import java.util.concurrent.TimeUnit

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Function manager, loads the necessary components
 * 功能管理器，加载进行必要的组件
 */
class FunctionManager private constructor() {

    companion object {
        private const val TAG = "FunctionManager# "

        /**
         * Compared with SGResult.code in loadDataSwitch. Any other code, or no parsed result,
         * leaves Bugly and Sentry untouched.
         */
        private const val RESPONSE_SUCCESS_CODE = 0

        /**
         * Reading this property initialises the holder object. JVM class initialisation then
         * creates exactly one FunctionManager, with no explicit locking.
         */
        val instance: FunctionManager = SingletonHolder.holder
    }

    private object SingletonHolder {
        val holder = FunctionManager()
    }

//////////////////////////////////////////////////////////////////////////////////////

    /**
     * 加载安全库
     *
     * @param context 上下文
     */
    fun loadLibrary(context: Context) {
        OAIdHelper.loadSecurityLibrary(context)
    }

    /**
     * 加载前期必要组件
     *
     * @param context 上下文
     */
    fun loadFirst(context: Context) {
        OAIdHelper.fetchOAId(context)
    }

    /**
     * 初始化SDK基础信息
     *
     * @param context 上下文
     */
    fun sdkBaseInfo(context: Context) {
        val sdkVersion = SDK_VERSION
        // Written only while empty, so it keeps the SDK version from the first run even after
        // later upgrades.
        if (SharePreferenceUtils.getFirstInstalled().isEmpty()) {
            SharePreferenceUtils.setFirstInstalled(sdkVersion)
        }

        // Runs only when nothing non-blank is stored, so the hashed ANDROID_ID is computed once
        // and reused on every later start.
        if (SharePreferenceUtils.getAndroidId().isBlank()) {
            // Store the MD5 of ANDROID_ID, falling back to the raw value
            // 保存ANDROID_ID的MD5值，失败时使用原值
            SharePreferenceUtils.setAndroidId(DeviceUtils.getAndroidId(context).md5() ?: DeviceUtils.getAndroidId(context))
        }

        LogUtils.d(TAG, "ANDROID_ID: ${SharePreferenceUtils.getAndroidId()}")

    }

    /**
     * 启动 Worker 任务
     *
     * @param context 上下文
     */
    fun startWorker(context: Context) {
        LogUtils.i(TAG, "startWorker call(...) start")
        try {
            // 构造约束条件
            // Construct constraints
            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED) // 需要网络连接
                .setRequiresBatteryNotLow(true) // 设备电量不能过低
                .setRequiresStorageNotLow(true) // 设备存储空间充足
                .build()

            // 任务
            val payTradeWorker: PeriodicWorkRequest =
                PeriodicWorkRequestBuilder<PayTradeWorker>(45, TimeUnit.MINUTES)
                    .setConstraints(constraints)
                    .setInitialDelay(60, TimeUnit.SECONDS)
                    .build()

            // Both requests share the same constraints. The periodic trade worker first runs after
            // 60 s and then every 45 minutes. The one-time consume worker waits 5 minutes and, on
            // retry, backs off exponentially from 5 s: about 5 s, then 10 s, then 20 s.
            val consumeWorker = OneTimeWorkRequestBuilder<ConsumeWorker>()
                .setConstraints(constraints)
                .setInitialDelay(5, TimeUnit.MINUTES) // 首次延迟 5 分钟
                .setBackoffCriteria(
                    BackoffPolicy.EXPONENTIAL,
                    5000, // 5秒的初始延迟
                    TimeUnit.MILLISECONDS
                ) // 指数退避
                .build()

            // 在 WorkManager 中注册并启动 PayTradeWorker 任务
            WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                "OmniPayTradeWorker",
                ExistingPeriodicWorkPolicy.REPLACE,
                payTradeWorker
            )
            // Unlike the periodic work, which uses a unique name with REPLACE (a new call cancels
            // the scheduled one and restarts its timing), this enqueue has no unique name. Each
            // call to startWorker therefore adds another ConsumeWorker.
            WorkManager.getInstance(context).enqueue(consumeWorker)
            LogUtils.i(TAG, "start PayTradeWorker")
        } catch (e: Exception) {
            // Any scheduling error is swallowed, and its stack trace is printed only in debug
            // builds.
            if (DEBUG_MODE) {
                e.printStackTrace()
            }
        }
    }

    /**
     * 延迟检查交付任务，即5秒后检查交付任务
     *
     * @param context 上下文
     */
    fun checkDelivered(context: Context) {
        // Returns immediately. workerNotifyDelivered runs later on an IO coroutine after the 5000
        // ms given to postDelayed.
        CoroutineScope(Dispatchers.IO).postDelayed(5000L) {
            workerNotifyDelivered(TAG, context)
        }
    }

    /**
     * 加载应用内容数据开关
     *
     * @param context 上下文
     * @return [Job]
     */
    fun loadDataSwitch(context: Context): Job {
        return CoroutineScope(Dispatchers.IO).launch {
            // When server parameters are enabled, no request is made. Sentry is configured from
            // the local SDKInfo values, and Bugly is left as it is.
            if (ConfigManager.enableServerParameters(context)) {
                val sentryDSN = SDKInfo.sentryDSN
                processSentryConfig(context, SentryConfig(if (SDKInfo.sentryEnabled) 1 else 0, sentryDSN))
                return@launch
            }

            // With no logged-in user, an empty cp_uid is sent, and the same empty id is later
            // given to Bugly.
            val userId = AccountManager.instance.user?.cpUid ?: ""

            // Request the data switch config from the server
            val params = mapOf("cp_uid" to userId)
            // The retry interceptor is listed first, and the user-agent interceptor is appended
            // after it.
            val interceptors = listOf(RetryInterceptor())
            val dataSwitchUrl = UrlManager.instance.sdkUrl.function.dataSwitch
            val client = HttpClient().newBuilder()
                .url(dataSwitchUrl)
                .params(HttpProxy.addDefault(params))
                .addInterceptors(interceptors + UserAgentInterceptor())
                .build()
            // runCatching turns any network or Retrofit exception into a null result, so a failed
            // request simply leaves the current configuration in place.
            val result = runCatching {
                val service = client.buildRetrofit(client.buildClient(client.interceptors))
                    .create(ApiService::class.java)
                // Picks the GET overload without a query map when there are no parameters.
                val response = if (client.params.isEmpty()) {
                    service.get(client.url)
                } else {
                    service.get(client.url, client.params)
                }
                // Stays null for an unsuccessful HTTP status, a null body or unparsable JSON. The
                // code check below then fails and nothing is applied.
                var dataSwitch: SGResult<DataEventSwitch>? = null
                if (client.isResponseSuccess(response)) {
                    val jsonData = client.responseString(response)
                    LogUtils.d(client.tag, "get-jsonData: $jsonData")
                    if (jsonData != null) {
                        try {
                            dataSwitch = Gson().fromJson(
                                jsonData,
                                object : TypeToken<SGResult<DataEventSwitch>>() {}.type
                            )
                        } catch (e: JsonParseException) {
                            if (DEBUG_MODE) {
                                e.printStackTrace()
                            }
                        } catch (e: Exception) {
                            if (DEBUG_MODE) {
                                e.printStackTrace()
                            }
                        }
                    }
                }
                dataSwitch
            }.onFailure {
                if (DEBUG_MODE) {
                    it.printStackTrace()
                }
            }.getOrNull()

            // The safe call means a null result never matches, so only a parsed response whose
            // code is 0 changes anything.
            if (result?.code == RESPONSE_SUCCESS_CODE) {
                result.result?.let { res ->
                    if (res.bugly == 0) {
                        BuglyUtils.isBugly = true
                        BuglyUtils.setUserId(userId)
                    }
                    // A response without a sentry section leaves the current Sentry state
                    // unchanged.
                    res.sentry?.let { sentryConfig ->
                        processSentryConfig(context, sentryConfig)
                    }
                }
            }
        }
    }

    /**
     * Processes the Sentry configuration data.
     *
     * @param context The context.
     * @param sentryConfig The Sentry configuration data.
     */
    private fun processSentryConfig(context: Context, sentryConfig: SentryConfig) {
        // Only exactly 1 counts as enabled; 0, 2 or any other number is treated as disabled.
        val remoteEnabled = sentryConfig.enable == 1
        val remoteDsn = sentryConfig.dsn
        val currentEnabled = SentryTrack.CachedConfig.enabled
        val currentDsn = SentryTrack.CachedConfig.sentryDsn

        // Disabled, or enabled with a null or blank DSN, both lead to shutdown. Shutdown runs only
        // if the cache says Sentry is on, so repeated disable responses do not shut it down again.
        if (!remoteEnabled || remoteDsn.isNullOrBlank()) {
            // Disable Sentry.
            LogUtils.d(TAG, "Shut sentry down, local cachedEnable = $currentEnabled")
            if (currentEnabled) {
                SentryTrack.CachedConfig.enabled = false
                SentryTrack.shutdown()
            }
            return
        }

        // If the remote configuration is enabled and the DSN is valid.
        if (remoteEnabled == currentEnabled && remoteDsn == currentDsn) {
            // The configuration has not changed.
            LogUtils.d(TAG, "Sentry config data no need to be processed and updated")
        } else {
            // The configuration has changed; update Sentry configuration.
            LogUtils.d(TAG, "Process sentry config data, activate or reactivate it")
            // The cache is updated before initialising. A later call with the same DSN then takes
            // the no-change branch. For example, if the cache is (false, D) and the remote is (1,
            // D), the flags differ, so Sentry is reinitialised and the cache becomes (true, D).
            SentryTrack.CachedConfig.enabled = true
            SentryTrack.CachedConfig.sentryDsn = remoteDsn
            // The application context is passed, so Sentry holds no reference to a shorter-lived
            // context such as an Activity.
            SentryTrack.initialize(context.applicationContext, mapOf("dsn" to remoteDsn))
        }
    }

    /**
     * 设置数据配置
     *
     * @param context 上下文
     */
    fun setDataConfig(context: Context) {
        // Bugly 设置数据
        BuglyUtils.putSDKInfo(context, "OmniVersion", SDK_VERSION)
        // Records the SDK version and channel name as Bugly SDK info under fixed keys.
        BuglyUtils.putSDKInfo(context, "OmniChannelName", SDKInfo.omniChannelName)
    }

    /**
     * 获取手机设备唯一ID
     *
     * @param context 上下文
     */
    fun fetchDeviceId(context: Context) {
        // Once any non-empty device id is stored, the method returns at once, so the id is
        // resolved only once per install.
        if (SharePreferenceUtils.getDeviceId().isNotEmpty()) {
            LogUtils.i(TAG, "deviceId already exists.")
            return
        }
        CoroutineScope(Dispatchers.IO).launch {
            // 中国国内获取SDK生成
            val hasAidAndSave = if (InitManager.instance.isCn()) false else getGoogleAID(context)
            LogUtils.i(TAG, "fetchDeviceId hasAidAndSave: $hasAidAndSave")
            // A true result writes nothing here; storing the id is left to the reflected call. A
            // false result, including any failure, falls back to the local id.
            if (!hasAidAndSave) {
                LogUtils.i(TAG, "generate the device id locally")
                SharePreferenceUtils.setDeviceId(DeviceUtils.getDeviceId(context))
            }
        }
    }

    /**
     * Calls fetchId on a class found by name through KotlinReflect.callSuspend, so there is no
     * compile-time dependency on that plugin. If the class is missing or the call throws, the
     * catch block returns false.
     */
    private suspend fun getGoogleAID(context: Context): Boolean {
        return try {
            LogUtils.i(TAG, "getGoogleAID start...")
            val result = KotlinReflect.callSuspend(
                "com.velberia.shiyou.omnisdk.plugin.account.utils.GoogleAIdUtil",
                "fetchId",
                context
            )
            LogUtils.i(TAG, "result: $result")
            // The cast throws when the result is null or not a Boolean. That exception is caught
            // below and the method returns false.
            return result as Boolean
        } catch (e: Exception) {
            if (DEBUG_MODE) {
                e.printStackTrace()
            }
            false
        }
    }

}
