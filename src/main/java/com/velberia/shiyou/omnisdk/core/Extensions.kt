/*
 * Shared helpers for the core SDK: they build the User-Agent string, locate the project config
 * file, and wrap SharePreferenceUtils with typed getters and setters for privacy, asset-copy, CPS
 * and OAID values. Each getter or setter pair uses one private key. Getters return an empty string
 * or false when nothing has been stored. Only the CPS value is also cached in a top-level
 * variable.
 */
package com.velberia.shiyou.omnisdk.core

import android.content.Context
import android.os.Build
import android.util.Log
import com.velberia.shiyou.omnisdk.basic.AppUtils
import com.velberia.shiyou.omnisdk.basic.ApplicationContextProvider
import com.velberia.shiyou.omnisdk.basic.SharePreferenceUtils
import com.velberia.shiyou.omnisdk.basic.build.DEBUG_MODE
import com.velberia.shiyou.omnisdk.basic.build.SDK_VERSION
import com.velberia.shiyou.omnisdk.core.config.PROJECT_CONFIG
import com.velberia.shiyou.omnisdk.core.config.SDKInfo
import java.io.File

/**
 *  User-Agent: omni-sdk-android/${SDK_VERSION} (${SDKInfo.omniAppId}) app/${app.packageName}/${app.appVersionName}
 *          (${SDKInfo.omniChannelName}) os/android/${Build.VERSION.RELEASE} (${Build.BRAND}; ${Build.MODEL})
 */
val omniUserAgent: String get() {
    // Throws if no application context has been provided yet, so reading omniUserAgent before the
    // SDK sets up its context fails.
    val app = ApplicationContextProvider.autoContext!!

    return "omni-sdk-android/${SDK_VERSION} " +
            "(${SDKInfo.omniAppId}) " +
            "app/${app.packageName}/${AppUtils.getAppVersionName(app)} " +
            "(${SDKInfo.omniChannelName}) " +
            "os/android/${Build.VERSION.RELEASE} " +
            "(${Build.BRAND}; ${Build.MODEL})"
}

/**
 * The config file sits directly under the app's private files directory, named by PROJECT_CONFIG.
 */
fun getProjectFile(context: Context) = File("${context.filesDir}/$PROJECT_CONFIG")

private const val OMNI_AGREE_PRIVACY = "agreeOmniPrivacy"
private const val HAS_OMNI_PRIVACY = "has_omni_privacy"
private const val OMNI_PRIVACY_CONTENT = "omni_privacy_content"
private const val copyAssetsToFiles = "copyAssetsToFiles"

/**
 * Stores an app version string under this key; an empty result from the getter means none has been
 * recorded.
 */
fun SharePreferenceUtils.setCopyAssetsToFiles(context: Context, appVersion: String) { putString(copyAssetsToFiles, appVersion, context) }
fun SharePreferenceUtils.getCopyAssetsToFiles(context: Context) = getString(copyAssetsToFiles, "", context)

fun SharePreferenceUtils.isShowedPrivacyAgreement(context: Context) = getBoolean(OMNI_AGREE_PRIVACY, false, context)
fun SharePreferenceUtils.setShowPrivacyAgreement(context: Context, value: Boolean) { putBoolean(OMNI_AGREE_PRIVACY, value, context) }
fun SharePreferenceUtils.hasOmniPrivacy(context: Context) = getBoolean(HAS_OMNI_PRIVACY, false, context)
fun SharePreferenceUtils.setHasOmniPrivacy(context: Context, value: Boolean) { putBoolean(HAS_OMNI_PRIVACY, value, context) }
fun SharePreferenceUtils.getOmniPrivacyContent(context: Context) = getString(OMNI_PRIVACY_CONTENT, "", context)
fun SharePreferenceUtils.setOmniPrivacyContent(context: Context, html: String) { putString(OMNI_PRIVACY_CONTENT, html, context) }

// CPS
private const val OMNI_CPS_ORIGINAL = "omni_cps_original"
/**
 * In-memory copy of the CPS value, shared by the getter and setter so storage is read at most once
 * after a non-empty value is found.
 */
private var mCpsChannel = ""
fun SharePreferenceUtils.getCpsOriginal(context: Context): String {
    // Empty counts as not cached, so if storage also holds an empty value, every call reads
    // storage again.
    if (mCpsChannel.isEmpty()) {
        mCpsChannel = getString(OMNI_CPS_ORIGINAL, "", context)
    }
    if (DEBUG_MODE) Log.d("OmniSDK=> SharePreferenceUtils", "getCpsOriginal mCpsChannel:$mCpsChannel")
    return mCpsChannel
}
fun SharePreferenceUtils.setCpsOriginal(context: Context, cps: String) {
    // An empty cps is still written to storage but leaves the in-memory copy unchanged. After
    // setting "a" and then "", the getter keeps returning "a" until the process restarts.
    if (cps.isNotEmpty()) mCpsChannel = cps
    putString(OMNI_CPS_ORIGINAL, cps, context)
}

// OAID
private const val OAID = "oaid"
fun SharePreferenceUtils.getOAId(context: Context): String = getString(OAID, "", context)
fun SharePreferenceUtils.setOAId(context: Context, oaid: String) { putString(OAID, oaid, context) }
