/*
 * Keeps the SDK's build settings (app, plan and channel ids, platform support, server URL) once
 * loadConfig has parsed them from the project model. Until that happens, or if server parameters
 * are disabled, every getter returns a fallback: an empty string, SupportPlatform.OMNI_CN, or the
 * default service URL. toMap returns an empty map in that case. loadConfig must therefore run
 * before these values are read.
 */
package com.velberia.shiyou.omnisdk.core.config

import android.content.Context
import android.util.Log
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken
import com.velberia.shiyou.omnisdk.basic.build.DEBUG_MODE
import com.velberia.shiyou.omnisdk.basic.toJson
import com.velberia.shiyou.omnisdk.basic.toSafeUppercase
import com.velberia.shiyou.omnisdk.core.entity.SupportPlatform
import com.velberia.shiyou.omnisdk.core.manager.ConfigManager
import com.velberia.shiyou.omnisdk.core.manager.ProjectModel

object OmniSDKBuild {
    private const val DEFAULT_DOMESTIC_URL = "https://service-host.example/"

    private const val TAG = "OmniSDKBuild# "

    /**
     * Set only by loadConfig; because it is lateinit, each read is guarded by isInitialized to
     * avoid an access exception.
     */
    private lateinit var build: OmniSDKBuildInfo

    private fun isInitialized() = this::build.isInitialized

    fun getOmniAppId(): String {
        return if (isInitialized()) build.appId else ""
    }

    fun getOmniPlanId(): String {
        return if (isInitialized()) build.planId else ""
    }

    fun getOmniChannelName(): String {
        return if (isInitialized()) build.channelName else ""
    }

    fun getOmniChannelId(): String {
        return if (isInitialized()) build.channelId else ""
    }

    fun getOmniChannelVersion(): String {
        return if (isInitialized()) build.channelVersion else ""
    }

    fun getOmniPrivacyApi(): String {
        return if (isInitialized()) build.privacyApi else ""
    }

    fun getSupport(): SupportPlatform {
        // The stored support text is uppercased and must then equal a SupportPlatform constant
        // name exactly, as valueOf throws otherwise.
        return if (isInitialized()) SupportPlatform.valueOf(build.support.toSafeUppercase()) else SupportPlatform.OMNI_CN
    }

    fun getOmniServerUrl(): String {
        return if (isInitialized()) build.serverUrl else DEFAULT_DOMESTIC_URL
    }

    fun loadConfig(context: Context , config: ProjectModel) {
        // Returning here leaves build unset, so the getters keep giving their defaults.
        if (!ConfigManager.enableServerParameters(context)) return
        if (DEBUG_MODE) Log.d("OmniSDK=> $TAG", "load omnisdk build config.")
        // The project section is turned into JSON and read back as SDKConfigInfo; any parse
        // exception is printed in debug mode and yields null.
        val options = config.project.toJson()
        val projectConfig = try {
            val listType = object : TypeToken<SDKConfigInfo>() {}.type
            Gson().fromJson<SDKConfigInfo>(options, listType)
        }catch (e: JsonParseException){
            if (DEBUG_MODE) e.printStackTrace()
            null
        }catch (e:Exception){
            if (DEBUG_MODE) e.printStackTrace()
            null
        }
        projectConfig!!.run {
            // channelVersion comes from the first channel entry, so config.channel must not be
            // empty, and support is copied from the model rather than from the parsed project.
            build = OmniSDKBuildInfo(
                buildNumber = omniBuildNumber,
                appId = omniAppId,
                appKey = omniAppKey,
                planId = omniPlanId,
                channelId = omniChannelId,
                channelVersion = config.channel.first().version,
                channelName = omniChannelName,
                support = config.support,
                privacyApi = omniPrivacyApi,
                serverUrl = omniHostDomain
            )
        }
    }

    /**
     * Exposes the build values under the key names used here, or nothing before a successful load.
     */
    fun toMap(): Map<String, Any> {
        if (isInitialized()){
            return buildMap {
                put("SgBuildNumber", build.buildNumber)
                put("sdk_host_domain", build.serverUrl)
                put("sdk_app_id", build.appId)
                put("sdk_app_key", build.appKey)
                put("sdk_app_secret", build.appKey)
                put("sdk_plan_id", build.planId)
                put("sdk_channel_name", build.channelName)
                put("sdk_channel_id", build.channelId)
            }
        }
        return emptyMap()
    }


}
