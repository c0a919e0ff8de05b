/*
 * Builds the properties attached to ThinkingData analytics events and creates the ThinkingData SDK
 * config. initialize clears any earlier role and replaces the static super properties with a
 * snapshot built once from SDK, app and channel settings. It then registers a tracker that
 * rebuilds the dynamic properties from this object's volatile fields each time the tracker is
 * called. Other code updates those fields through recordLatestRoleInfo, refreshSDKDeviceId or
 * direct assignment, so later events get new values without another initialize. createTDConfig is
 * separate and returns null unless both the app id and the server URL contain something besides
 * zeros.
 */
package com.velberia.shiyou.omnisdk.plugin.thinking

import android.content.Context

import cn.thinkingdata.android.TDConfig
import cn.thinkingdata.android.ThinkingAnalyticsSDK

import com.velberia.shiyou.omnisdk.basic.AppUtils
import com.velberia.shiyou.omnisdk.basic.LogUtils
import com.velberia.shiyou.omnisdk.basic.SharePreferenceUtils
import com.velberia.shiyou.omnisdk.basic.deviceId
import com.velberia.shiyou.omnisdk.basic.build.DEBUG_MODE
import com.velberia.shiyou.omnisdk.basic.build.SDK_VERSION
import com.velberia.shiyou.omnisdk.core.channel.ChannelManager
import com.velberia.shiyou.omnisdk.core.config.SDKInfo
import com.velberia.shiyou.omnisdk.core.entity.RoleInfo
import com.velberia.shiyou.omnisdk.core.entity.SupportPlatform
import com.velberia.shiyou.omnisdk.core.manager.InitManager
import com.velberia.shiyou.omnisdk.core.getCpsOriginal
import com.velberia.shiyou.omnisdk.core.omniUserAgent

import org.json.JSONException
import org.json.JSONObject

/**
 * A singleton whose volatile fields are read by the dynamic properties tracker on every call, so
 * values assigned after initialize still reach later events.
 */
internal object ThinkingConfig {

    private const val tag = "ThinkingConfig# "

    /**
     * 渠道版本
     */
    var channelVersion: String = "0"

    /*** 以下是动态公共属性 ***/

    /**
     * 最新角色信息
     */
    @Volatile
    var latestRoleInfo: RoleInfo? = null

    /**
     * sdk设备id
     */
    @Volatile
    var mDeviceId: String? = null

    /**
     * live uid
     */
    @Volatile
    var sdkLiveUid: String? = null

    /**
     * video id
     */
    @Volatile
    var sdkVideoId: String? = null

    /**
     * game env
     */
    @Volatile
    var sdkGameEnv: String? = null

    /**
     * douyin sub channel id
     */
    @Volatile
    var douyinSubChannel: String? = null

    /**
     * sdk did id
     */
    @Volatile
    var sdkDId: String? = null

    /**
     * 初始化（super properties）
     *
     * @param thinkingInstance
     */
    fun initialize(context: Context, thinkingInstance: ThinkingAnalyticsSDK) {
        // Reset before the tracker is registered, so no role from an earlier session is attached
        // until recordLatestRoleInfo supplies a new one.
        latestRoleInfo = null
        // Cleared first so that only the keys built in this call remain, because the new object
        // holds only the values that are currently non-blank.
        thinkingInstance.clearSuperProperties()
        // These static values are computed once here, so later changes to SDKInfo or the channel
        // model reach events only after initialize runs again.
        thinkingInstance.setSuperProperties(createSuperProperties(context))
        // The lambda builds a fresh JSONObject on each call, so it reflects the current
        // latestRoleInfo, mDeviceId and other volatile fields.
        thinkingInstance.setDynamicSuperPropertiesTracker { createDynamicSuperProperties() }
    }

    @Throws(JSONException::class)
    fun refreshSDKDeviceId(deviceId: String) {
        LogUtils.d(tag, "refreshSDKDeviceId: $deviceId")
        // Updates the in-memory copy used by the tracker and also persists it, so the fallback in
        // createDynamicSuperProperties can restore it later.
        mDeviceId = deviceId
        SharePreferenceUtils.deviceId = deviceId
    }

    /**** super properties 公共属性 ****/

    private fun createSuperProperties(context: Context): JSONObject {
        // Each value is added only when non-blank, so a missing or blank setting leaves its key
        // out rather than sending an empty string.
        val superProperties = JSONObject()
        // Any exception stops the remaining puts but keeps those already added, and the partial
        // object is still logged and returned.
        try {
            SDKInfo.omniAppId.run {
                if (isNotBlank()) {
                    superProperties.put("sdk_app_id", this)
                }
            }
            AppUtils.getAppName(context)?.run {
                if (isNotBlank()) {
                    superProperties.put("sdk_app_name", this)
                }
            }
            SDKInfo.omniPlanId.run {
                if (isNotBlank()) {
                    superProperties.put("plan_id", this)
                }
            }
            // channel_id holds different values by platform: OMNI_EN sends the channel id plus
            // channel_name, while every other platform sends the channel name under channel_id and
            // adds no channel_name key.
            when (InitManager.instance.supportPlatform) {
                SupportPlatform.OMNI_EN -> {
                    SDKInfo.omniChannelId.run {
                        if (isNotBlank()) {
                            superProperties.put("channel_id", this)
                        }
                    }
                    SDKInfo.omniChannelName.run {
                        if (isNotBlank()) {
                            superProperties.put("channel_name", this)
                        }
                    }
                }
                else -> {
                    // omni cn 跟 en 的 channel_id 不一致
                    SDKInfo.omniChannelName.run {
                        if (isNotBlank()) {
                            superProperties.put("channel_id", this)
                        }
                    }
                }
            }
            SDK_VERSION?.run {
                if (isNotBlank()) {
                    superProperties.put("omni_sdk_android", this)
                }
            }
            // The lookup runs only while the field is still "0". If the model is null or its
            // version is empty, "0" stays and is sent because it is not blank, so the next
            // initialize tries again.
            if (channelVersion == "0") {
                ChannelManager.instance.model?.let { model ->
                    if (model.version.isNotEmpty()) {
                        channelVersion = model.version
                    }
                }
            }
            channelVersion.run {
                if (isNotBlank()) {
                    superProperties.put("sdk_channel_version", this)
                }
            }
            omniUserAgent?.run {
                if (isNotBlank()) {
                    superProperties.put("user_agent", this)
                }
            }

            // The literal is never blank, so event_source is "client" unless put throws, and this
            // separate runCatching keeps such a failure from skipping the cps_channel_id step.
            runCatching {
                // 客户端-client
                "client".also {
                    if (it.isNotBlank()) {
                        superProperties.put("event_source", it)
                    }
                }
            }.onFailure {
                if (DEBUG_MODE) {
                    it.printStackTrace()
                }
            }

            // Read from shared preferences through the getCpsOriginal extension, and a null or
            // blank result leaves cps_channel_id out.
            SharePreferenceUtils.getCpsOriginal(context)?.let {
                if (it.isNotBlank()) {
                    superProperties.put("cps_channel_id", it)
                }
            }
        } catch (e: Throwable) {
            if (DEBUG_MODE) {
                e.printStackTrace()
            }
        }
        LogUtils.d(tag, "super properties : $superProperties")
        return superProperties
    }

    /**
     * 动态公共属性是基于事件发生时的属性定义
     */
    private fun createDynamicSuperProperties(): JSONObject {
        // Invoked through the tracker registered in initialize, and the catch makes it return a
        // partial object instead of throwing into the analytics SDK.
        val dynamicSuperProperties = JSONObject()
        try {
            // When no role is recorded, no role_ or server_ keys are added. Each role field is
            // checked separately, so a role with only roleId set yields only role_id.
            latestRoleInfo?.run {
                roleId?.also {
                    if (it.isNotBlank()) {
                        dynamicSuperProperties.put("role_id", it)
                    }
                }
                roleName?.also {
                    if (it.isNotBlank()) {
                        dynamicSuperProperties.put("role_name", it)
                    }
                }
                roleLevel?.also {
                    if (it.isNotBlank()) {
                        dynamicSuperProperties.put("role_level", it)
                    }
                }

                roleVipLevel?.also {
                    if (it.isNotBlank()) {
                        dynamicSuperProperties.put("role_viplevel", it)
                    }
                }
                serverId?.also {
                    if (it.isNotBlank()) {
                        dynamicSuperProperties.put("server_id", it)
                    }
                }
                serverName?.also {
                    if (it.isNotBlank()) {
                        dynamicSuperProperties.put("server_name", it)
                    }
                }
            }

            // Falls back to the persisted id and caches it in mDeviceId. If the stored value is
            // also empty, the preference is read again on the next call.
            if (mDeviceId.isNullOrEmpty()) {
                mDeviceId = SharePreferenceUtils.deviceId
                LogUtils.d(tag, "createDynamicSuperProperties mDeviceId: $mDeviceId")
            }

            mDeviceId?.also {
                if (it.isNotBlank()) {
                    dynamicSuperProperties.put("sdk_device_id", it)
                }
            }

            // This value and the three below are sent only while set and non-blank, and assigning
            // null stops them from appearing on later events.
            sdkLiveUid?.also {
                if (it.isNotBlank()) {
                    dynamicSuperProperties.put("sdk_live_uid", it)
                }
            }

            sdkVideoId?.also {
                if (it.isNotBlank()) {
                    dynamicSuperProperties.put("sdk_video_id", it)
                }
            }

            sdkGameEnv?.also {
                if (it.isNotBlank()) {
                    dynamicSuperProperties.put("sdk_game_env", it)
                }
            }

            douyinSubChannel?.also {
                if (it.isNotBlank()) {
                    dynamicSuperProperties.put("douyin_sub_channel", it)
                }
            }
        } catch (e: Throwable) {
            if (DEBUG_MODE) {
                e.printStackTrace()
            }
        }
        LogUtils.d(tag, "dynamic super properties : $dynamicSuperProperties")
        return dynamicSuperProperties
    }

    /**** Account 账号信息 ****/

    /**
     * 记录最新角色信息
     *
     * @param roleInfo
     */
    fun recordLatestRoleInfo(roleInfo: RoleInfo?) {
        LogUtils.d(tag, "recordLatestRoleInfo : $roleInfo")
        latestRoleInfo = roleInfo
    }

    /**** thinking account 配置  ****/

    fun createTDConfig(context: Context, appId: String, name: String): TDConfig? {
        // Stays null unless both checks pass, so callers must handle a missing config.
        var tdConfig: TDConfig? = null

        // The loop body runs exactly once and contains no break, so it only scopes the locals.
        do {
            // 去掉所有 "0" 后不为空才视为有效
            val isAppIdValid = appId.replace("0", "").isNotBlank()
            // Zeros are removed before the blank check: for example, "0000" reduces to "" and
            // fails, while "10a" reduces to "1a" and passes. The server URL follows the same rule.
            val isServerUrlValid = thinkingServerUrl.replace("0", "").isNotBlank()

            when {
                isAppIdValid && isServerUrlValid -> {
                    LogUtils.d(tag, "[APP ID] and [Server URL] are valid")
                    tdConfig = TDConfig.getInstance(context, appId, thinkingServerUrl, name)
                }
                else -> {
                    LogUtils.e(tag, "Error: [APP ID] or [Server URL] are NOT valid")
                }
            }
        } while (false)

        return tdConfig
    }
}
