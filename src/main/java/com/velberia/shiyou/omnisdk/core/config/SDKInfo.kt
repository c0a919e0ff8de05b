/*
 * Keeps the SDK's parsed configuration and a free-form properties map in one process-wide object,
 * both filled by loadConfig. Until loadConfig runs, every typed getter returns a fixed fallback
 * (empty string, false, 1 or a default host) and never reads the lateinit field. The getValue
 * overloads read string entries from the properties map and treat null and empty values as absent.
 * getBooleanValue builds on them, and calling loadConfig again replaces both the config and the
 * map.
 */
package com.velberia.shiyou.omnisdk.core.config

import android.content.Context
import android.util.Log

import com.velberia.shiyou.omnisdk.basic.build.DEBUG_MODE
import com.velberia.shiyou.omnisdk.core.entity.InitParams

object SDKInfo {
    private const val TAG = "SDKInfo# "
    /**
     * Only read through getters guarded by isInitialized, since reading a lateinit property before
     * it is assigned throws.
     */
    private lateinit var sdkConfig: SDKConfigInfo
    /**
     * Stays null until loadConfig runs; while it is null, both getValue overloads return their
     * defaultValue.
     */
    private var properties: Map<String, Any?>? = null
    var initParams = InitParams.defaultValue

    private fun isInitialized(): Boolean {
        return ::sdkConfig.isInitialized
    }

    /**
     * Debug logging here depends on the build-time DEBUG_MODE flag, not on isDebug from the loaded
     * config.
     */
    fun loadConfig(sdkConfigInfo: SDKConfigInfo, properties: Map<String, Any?>, context: Context) {
        this.sdkConfig = sdkConfigInfo
        this.properties = properties

        if (DEBUG_MODE) {
            Log.d("OmniSDK=> $TAG", "sdkConfig: $sdkConfigInfo")
        }
        if (DEBUG_MODE) {
            Log.d("OmniSDK=> $TAG", "properties: $properties")
        }
    }

    /**
     * Entries are cast to String, so this expects string values. For example, with properties
     * {"a": ""}, getValue("a", "x") returns "x" because an empty value counts as missing.
     */
    fun getValue(key: String, defaultValue: String = ""): String {
        if (key.isEmpty()) {
            if (DEBUG_MODE) {
                Log.d("OmniSDK=> $TAG", "String is empty")
            }
            return defaultValue
        }
        properties?.let {
            if (it.isNotEmpty()) {
                if (it[key] != null && it[key] != "") {
                    return it[key] as String
                }
            }
        }

        return defaultValue
    }

    /**
     * Example: if "k" maps to "", the alternates are "b" and "c", and only "c" maps to "v", the
     * result is "v".
     */
    fun getValue(key: String, defaultValue: String, vararg alternate: String): String {
        // An empty key returns defaultValue at once, even when alternates are given.
        if (key.isEmpty()) {
            if (DEBUG_MODE) {
                Log.d("OmniSDK=> $TAG", "String is empty")
            }
            return defaultValue
        }
        // As in the overload above, an empty value stored under key counts as missing. When
        // neither key nor any alternate holds a non-empty value, the result is defaultValue.
        properties?.let {
            if (it.isNotEmpty()) {
                // Falls back to the first alternate key holding a non-empty value
                return (it[key] as String?)?.takeIf { value -> value.isNotEmpty() }
                    ?: alternate.firstOrNull { alt -> it[alt] != null && (it[alt] as String).isNotEmpty() }
                        ?.let { alt -> it[alt] as String }
                    ?: defaultValue
            }
        }

        return defaultValue
    }

    /**
     * Kotlin's toBoolean yields true only for "true" in any letter case, so a stored "yes" or "1"
     * gives false; a missing key falls back to defaultValue through its string form.
     */
    fun getBooleanValue(key: String, defaultValue: Boolean = false): Boolean {
        return getValue(key, defaultValue.toString()).toBoolean()
    }

    /**
     * Parsed from the config's debugMode string with the same toBoolean rule, and false before
     * loadConfig.
     */
    val isDebug: Boolean
        get() = if (isInitialized()) {
            sdkConfig.debugMode.toBoolean()
        } else {
            false
        }

    val omniBuildNumber: String get() = if (isInitialized()) sdkConfig.omniBuildNumber else ""

    /**
     * Before loadConfig this falls back to a fixed host rather than to an empty string, unlike the
     * other string getters.
     */
    val omniHostDomain: String get() = if (isInitialized()) sdkConfig.omniHostDomain else "https://api.omnisdk.com/"

    val omniAppId: String get() = if (isInitialized()) sdkConfig.omniAppId else ""

    val omniAppKey: String get() = if (isInitialized()) sdkConfig.omniAppKey else ""

    val omniAppSecret: String get() = if (isInitialized()) sdkConfig.omniAppSecret else ""

    val omniPlanId: String get() = if (isInitialized()) sdkConfig.omniPlanId else ""

    val omniChannelName: String get() = if (isInitialized()) sdkConfig.omniChannelName else ""

    val omniChannelId: String get() = if (isInitialized()) sdkConfig.omniChannelId else ""

    /**
     * The orientation string is parsed with toInt, which throws NumberFormatException on
     * non-numeric text; 1 is used before loadConfig.
     */
    val omniOrientation: Int get() = if (isInitialized()) sdkConfig.omniOrientation.toInt() else 1

    val omniDataSource: String get() = if (isInitialized()) sdkConfig.omniDataSource else ""

    val omniNotifyServiceUrl: String
        get() = if (isInitialized()) sdkConfig.omniNotifyServiceUrl else ""

    @Deprecated("v2.2.2 使用接口读取")
    val omniPrivacyUrl: String get() = if (isInitialized()) sdkConfig.omniPrivacyUrl else ""

    val omniPrivacyApi: String get() = if (isInitialized()) sdkConfig.omniPrivacyApi else ""

    /**
     * Boolean config fields are stored as strings and read with toBoolean, so anything other than
     * "true" in any case reads as false.
     */
    val omniIntegratedAccount: Boolean
        get() = if (isInitialized()) sdkConfig.omniIntegratedAccount.toBoolean() else false

    val omniHideSdkLoginUI: Boolean
        get() = if (isInitialized()) {
            sdkConfig.omniHideSdkLoginUI.toBoolean()
        } else {
            false
        }

    // 隐藏游客登录按钮
    val omniHideGuestButton: Boolean
        get() = if(isInitialized()) {
            sdkConfig.omniHideGuestButton.toBoolean()
        } else {
            false
        }

    // 隐藏邮箱登录按钮
    val omniHideEmailButton: Boolean
        get() = if(isInitialized()) {
            sdkConfig.omniHideEmailButton.toBoolean()
        } else {
            false
        }

    val omniChannelTestMode: Boolean
        get() = if (isInitialized()) {
            sdkConfig.omniChannelTestMode.toBoolean()
        } else {
            false
        }

    val omniChannelDebugMode: Boolean
        get() = if (isInitialized()) {
            sdkConfig.omniChannelDebugMode.toBoolean()
        } else {
            false
        }

    val omniChannelAppId: String
        get() = if (isInitialized()) {
            sdkConfig.omniChannelAppId
        } else {
            ""
        }

    val omniChannelAppKey: String
        get() = if (isInitialized()) {
            sdkConfig.omniChannelAppKey
        } else {
            ""
        }

    val omniChannelAppSecret: String
        get() = if (isInitialized()) {
            sdkConfig.omniChannelAppSecret
        } else {
            ""
        }

    val omniChannelForceUpdate: Boolean  //强制更新
        get() = if (isInitialized()) {
            sdkConfig.omniChannelForceUpdate.toBoolean()
        } else {
            false
        }

    /**
     * Before loadConfig, error reporting stays off and the DSN is empty.
     */
    val sentryEnabled: Boolean
        get() = if (isInitialized()) sdkConfig.sentryEnabled.toBoolean() else false

    val sentryDSN: String
        get() = if (isInitialized()) sdkConfig.sentryDSN else ""
}
