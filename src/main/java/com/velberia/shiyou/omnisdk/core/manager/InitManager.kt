/*
 * Bootstraps the SDK from a project config JSON kept in app storage. On first run, or after an app
 * version upgrade, it copies the bundled asset over that file and then parses it into a
 * ProjectModel. init fixes the order: copy, parse, build config, plugins, channels, config info,
 * then platform. initConfigInfo rewrites the shared DEBUG_MODE flag twice, stores the original cps
 * channel once and saves the privacy text to shared preferences. initPlatform appends a suffix to
 * the shared SDK_NAME and picks a URL set; isCn reads supportPlatform, which only a successful
 * init assigns.
 */
package com.velberia.shiyou.omnisdk.core.manager

import android.content.Context
import android.util.Log
import com.velberia.shiyou.omnisdk.basic.AppUtils
import com.velberia.shiyou.omnisdk.basic.FileUtils
import com.velberia.shiyou.omnisdk.basic.SharePreferenceUtils
import com.velberia.shiyou.omnisdk.basic.build.DEBUG_MODE
import com.velberia.shiyou.omnisdk.basic.build.SDK_NAME
import com.velberia.shiyou.omnisdk.basic.cps.ChannelReaderUtil
import com.velberia.shiyou.omnisdk.basic.fromJson
import com.velberia.shiyou.omnisdk.basic.network.HttpClient
import com.velberia.shiyou.omnisdk.basic.network.service.ApiService
import com.velberia.shiyou.omnisdk.basic.toJson
import com.velberia.shiyou.omnisdk.basic.toMap
import com.velberia.shiyou.omnisdk.basic.toSafeUppercase
import com.velberia.shiyou.omnisdk.core.channel.ChannelManager
import com.velberia.shiyou.omnisdk.core.config.InternalDebugData
import com.velberia.shiyou.omnisdk.core.config.OmniSDKBuild
import com.velberia.shiyou.omnisdk.core.config.PROJECT_CONFIG
import com.velberia.shiyou.omnisdk.core.config.SDKConfigInfo
import com.velberia.shiyou.omnisdk.core.config.SDKInfo
import com.velberia.shiyou.omnisdk.core.entity.PrivacyModel
import com.velberia.shiyou.omnisdk.core.entity.SupportPlatform
import com.velberia.shiyou.omnisdk.core.getCopyAssetsToFiles
import com.velberia.shiyou.omnisdk.core.getCpsOriginal
import com.velberia.shiyou.omnisdk.core.getProjectFile
import com.velberia.shiyou.omnisdk.core.isShowedPrivacyAgreement
import com.velberia.shiyou.omnisdk.core.plugin.PluginManager
import com.velberia.shiyou.omnisdk.core.setCopyAssetsToFiles
import com.velberia.shiyou.omnisdk.core.setCpsOriginal
import com.velberia.shiyou.omnisdk.core.setHasOmniPrivacy
import com.velberia.shiyou.omnisdk.core.setOmniPrivacyContent
import java.io.File

/**
 * Private constructor: the companion's instance, taken from the holder object, is the one object
 * every caller shares.
 */
class InitManager private constructor() {
    /**
     * Assigned only when parse returns a model and the support string matches an enum name;
     * reading it before that throws UninitializedPropertyAccessException.
     */
    lateinit var supportPlatform: SupportPlatform
        private set

    private object SingletonHolder {
        val instance = InitManager()
    }

    companion object {
        private const val TAG = "InitManager# "
        val instance: InitManager = SingletonHolder.instance
    }

    suspend fun init(context: Context) {
        val appVerCurrent = AppUtils.getAppVersionName(context)
        // Holds the app version recorded at the last copy; empty means no copy has been recorded
        // yet.
        val appVerStore = SharePreferenceUtils.getCopyAssetsToFiles(context)
        // Copy the assets again when nothing is stored yet or the app version changed to a newer one
        if (appVerStore.isEmpty() || compareVersions(appVerStore, appVerCurrent) < 0) {
            // The version is recorded before the copy runs, so if the copy throws, later launches
            // skip this branch and only parse's missing-file check copies again.
            SharePreferenceUtils.setCopyAssetsToFiles(context, appVerCurrent)
            if (DEBUG_MODE) Log.i("OmniSDK=> $TAG", "copyAssetsToFiles")
            copyAssetsToFiles(context)
        }

        // Returns null when the file is absent or empty in release builds; in debug builds an
        // empty file throws out of init.
        val projectModel = parse(context)

        if (DEBUG_MODE) Log.i("OmniSDK=> $TAG", "parse end")
        if (DEBUG_MODE) Log.i("OmniSDK=> $TAG", "init start")
        if (projectModel == null) {
            if (DEBUG_MODE) Log.i("OmniSDK=> $TAG", "${SDK_NAME}SDK initialized failed.")
        } else {
            if (DEBUG_MODE) Log.i("OmniSDK=> $TAG", "init launch start")
            // The build config is loaded before plugins and channels are handed their lists.
            OmniSDKBuild.loadConfig(context, projectModel)
            initPlugin(projectModel.plugin)
            initChannel(projectModel.channel)
            initConfigInfo(projectModel.project, context)
            // Uppercases the support string, so "omni_cn" becomes OMNI_CN; a value matching no
            // enum name makes valueOf throw, leaving supportPlatform unset.
            supportPlatform = SupportPlatform.valueOf(projectModel.support.toSafeUppercase())
            initPlatform(supportPlatform)
            if (DEBUG_MODE) Log.i("OmniSDK=> $TAG", "init launch end")
            if (DEBUG_MODE) Log.i("OmniSDK=> $TAG", "${SDK_NAME}SDK initialized successfully.")
        }

        if (DEBUG_MODE) Log.i("OmniSDK=> $TAG", "init end")
    }

    /**
     * Compares dotted versions part by part as numbers, so 1.10 is newer than 1.9; where the
     * numbers are equal (or not numbers), the strings decide.
     */
    private fun compareVersions(a: String, b: String): Int {
        // Parts that are missing or not numbers count as 0, so "1.2-beta" compares like "1.0".
        val x = a.split('.')
        val y = b.split('.')
        for (i in 0 until maxOf(x.size, y.size)) {
            // Example: "1.9" against "1.10" gives [1,9] and [1,10]; index 1 compares 9 with 10 and
            // returns negative, so init copies again.
            val d = (x.getOrNull(i)?.toIntOrNull() ?: 0).compareTo(y.getOrNull(i)?.toIntOrNull() ?: 0)
            if (d != 0) return d
        }
        // Reached only when every part ties numerically, e.g. "1.0" against "1", where string
        // order makes "1.0" the greater.
        return a.compareTo(b)
    }

    /**
     * True for the two platforms that initPlatform routes to the XG URL set.
     */
    fun isCn(): Boolean {
        return supportPlatform == SupportPlatform.OMNI_CN || supportPlatform == SupportPlatform.XG
    }


    private fun initChannel(channel: List<ChannelEntity>) {
        ChannelManager.instance.load(channel)
    }

    private fun initPlugin(plugin: List<PluginEntity>) {
        PluginManager.instance.load(plugin)
    }

    /**
     * Any exception, including a null config hitting !!, is caught and printed, so later steps are
     * skipped while init goes on to the platform setup.
     */
    private suspend fun initConfigInfo(config: Any?, context: Context) {
        try {
            // The config is turned into JSON and back to get a typed SDKConfigInfo, and is also
            // read as a map for SDKInfo.
            val configInfo = config!!.toJson().fromJson<SDKConfigInfo>()!!
            val configMap: Map<String, Any?> = config.toMap()!!

            // Set from the config first, so the logging below follows the project's own flag.
            DEBUG_MODE = configInfo.debugMode.toBoolean() //先write cps，同步load config到SDKConfigInfo
            val originalChannel = SharePreferenceUtils.getCpsOriginal(context)
            // The original channel is written only once; later launches keep the first stored
            // value.
            if (originalChannel.isEmpty()) {
                if (DEBUG_MODE) Log.d("OmniSDK=> $TAG", "write cps into sp.")
                // A null result from the channel reader falls back to the channel name in the
                // config.
                val channel = ChannelReaderUtil.getChannel(context) ?: configInfo.omniChannelName
                SharePreferenceUtils.setCpsOriginal(context, channel)
            }

            // SDKInfo.loadConfig is skipped when server parameters are enabled.
            if (!ConfigManager.enableServerParameters(context)) {
                SDKInfo.loadConfig(configInfo, configMap, context)
            }

            if (DEBUG_MODE) Log.d("OmniSDK=> $TAG", "finish to load config.") //获取public隐私协议

            val privacyApi = configInfo.omniPrivacyApi
            // The returned Boolean is unused here; callers read the stored flag instead.
            fetchPrivacy(context, privacyApi)
            // Runs last, so the local debug file or SDKInfo.isDebug decides the final DEBUG_MODE.
            DEBUG_MODE = fetchLocalDebugMode(context)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Every path sets the has-privacy flag; the result is true only when non-empty content was
     * stored.
     */
    private suspend fun fetchPrivacy(context: Context, privacyApi: String): Boolean {
        if (privacyApi.isEmpty()) {
            SharePreferenceUtils.setHasOmniPrivacy(context, false)
            if (DEBUG_MODE) Log.i("OmniSDK=> $TAG", "privacyApi is empty.")
            return false
        }

        val httpClient = HttpClient().newBuilder().context(context).url(privacyApi).build()
        // Network and parsing errors become null; stack traces are printed only in debug mode.
        val privacyModel = runCatching {
            val apiService = httpClient.buildRetrofit(httpClient.buildClient(httpClient.interceptors))
                .create(ApiService::class.java)
            // The overload with a parameter map is used only when the builder has parameters.
            val response = if (httpClient.params.isEmpty()) {
                apiService.get(httpClient.url)
            } else {
                apiService.get(httpClient.url, httpClient.params)
            }
            // A response the client does not count as successful yields null, like a thrown error.
            if (httpClient.isResponseSuccess(response)) {
                val jsonData = httpClient.responseString(response)
                if (DEBUG_MODE) Log.d("OmniSDK=> ${httpClient.tag}", "get-jsonData: $jsonData")
                jsonData?.fromJson<PrivacyModel>()
            } else {
                null
            }
        }.onFailure {
            if (DEBUG_MODE) it.printStackTrace()
        }.getOrNull()

        // A null model, null privacyData or empty content all fall through to clearing the flag
        // below.
        privacyModel?.privacyData?.let {
            val content = it.content
            if (content.isNullOrEmpty()) {
            } else {
                // An empty title adds nothing, and a title containing "</" counts as markup
                // already; otherwise "Terms" becomes a centred h1 heading wrapped in a paragraph.
                val title = it.title.let { title ->
                    when {
                        title.isEmpty() -> {
                            ""
                        }
                        title.contains("</") -> {
                            title
                        }
                        else -> {
                            "<p><h1 style=\"text-align:center\">$title</h1></p>"
                        }
                    }
                }
                // The title markup goes before the content in one stored string.
                SharePreferenceUtils.setOmniPrivacyContent(context, "$title$content")
                SharePreferenceUtils.setHasOmniPrivacy(context, true)
                return true
            }
        }

        SharePreferenceUtils.setHasOmniPrivacy(context, false)
        if (DEBUG_MODE) Log.i("OmniSDK=> $TAG", "no privacy url.")
        return false
    }

    /**
     * The debug file is read only after the privacy agreement was shown. A missing file or a read
     * error falls back to SDKInfo.isDebug.
     */
    private fun fetchLocalDebugMode(context: Context): Boolean {
        if (SharePreferenceUtils.isShowedPrivacyAgreement(context)) { //尝试获取本地DEBUG Mode
            try {
                val debugConfigFile = File(context.getExternalFilesDir(null), "OmniSdkDebug.json")
                if (DEBUG_MODE) Log.d("OmniSDK=> $TAG", "file-path: ${debugConfigFile.path}")
                if (debugConfigFile.exists()) { //Log print
                    // Logged with Log.e whenever the file exists, whatever DEBUG_MODE says.
                    Log.e("OmniSDK-Debug", "Open OmniSDK Debug Log.(注意发版请关闭日志开关!!!)")
                    val configInfo = debugConfigFile.fromJson(InternalDebugData::class.java)
                    return configInfo?.debugMode.toBoolean()
                }
            } catch (e: Exception) {
            }

            return SDKInfo.isDebug
        }

        return SDKInfo.isDebug
    }


    /**
     * EN and SG share the SG URLs, while CN and XG share the XG URLs; any other value leaves both
     * the name and the URLs untouched.
     */
    private fun initPlatform(type: SupportPlatform) {
        when (type) {
            SupportPlatform.OMNI_EN -> {
                // SDK_NAME is shared state, and the suffix is appended to its current value.
                SDK_NAME += "_EN"
                UrlManager.instance.initSGUrls()
            }
            SupportPlatform.SG -> {
                SDK_NAME += "_SG"
                UrlManager.instance.initSGUrls()
            }
            SupportPlatform.OMNI_CN -> {
                SDK_NAME += "_CN"
                UrlManager.instance.initXGUrls()
            }
            SupportPlatform.XG -> {
                SDK_NAME += "_XG"
                UrlManager.instance.initXGUrls()
            }
            else -> {
            }
        }
    }

    private fun copyAssetsToFiles(context: Context) {
        if (DEBUG_MODE) Log.d("OmniSDK=> $TAG", "loadFile start")

        // Overwrites the project file with the bundled asset; an exception from opening the asset
        // propagates out of init.
        FileUtils.copyFile(context.assets.open("shiyou/$PROJECT_CONFIG"), getProjectFile(context))

        if (DEBUG_MODE) Log.d("OmniSDK=> $TAG", "loadFile end")
    }

    private fun parse(context: Context): ProjectModel? {
        if (DEBUG_MODE) Log.d("OmniSDK=> $TAG", "parse start")

        val projectFile = getProjectFile(context)

        // Covers a project file deleted after the version check passed.
        if (!projectFile.exists()) {
            if (DEBUG_MODE) Log.d("OmniSDK=> $TAG", "projectFile no exists, copyAssetsToFiles")
            copyAssetsToFiles(context)
        }


        // Checked again because the copy above may not have produced the file.
        if (projectFile.exists()) {
            val parseString = FileUtils.readFile(projectFile)
            if (DEBUG_MODE) Log.d("OmniSDK=> $TAG", "parseString: \n $parseString")

            // An empty file throws SecurityException in debug builds and returns null in release
            // builds.
            if (parseString.isEmpty()) {
                val msg = "${SDK_NAME}SDK initialized, Failed to parse [project_config.json], please check if the file format is correct."
                if (DEBUG_MODE) Log.e("OmniSDK=> $TAG", msg)
                if (DEBUG_MODE) {
                    throw SecurityException("$TAG $msg")
                }
            } else {
                return parseString.fromJson<ProjectModel>()
            }
        }
        // Reached when the file still does not exist or is empty in release builds.
        return null
    }
}
