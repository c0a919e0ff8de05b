/*
 * Thin wrapper over SharedPreferences used across the SDK. Every getter and setter opens the
 * chosen file in private mode and reads or writes one key. isAgreePrivacy reads the privacy flag
 * through it. Writes use apply, so memory changes at once and the disk write happens in the
 * background.
 */
package com.velberia.shiyou.omnisdk.basic

import android.content.Context
import android.content.SharedPreferences

/**
 * Key-value storage of the SDK. Each call takes an optional context (the application context when
 * it is null) and an optional preferences file name (the SDK's own file when it is null).
 */
object SharePreferenceUtils {
    private const val DEFAULT_FILE_NAME = "omni_sdk_preferences"

    private fun preferences(context: Context?, fileName: String?): SharedPreferences =
        (context ?: ApplicationContextProvider.autoContext!!)
            .getSharedPreferences(fileName ?: DEFAULT_FILE_NAME, Context.MODE_PRIVATE)

    fun getString(key: String, defaultValue: String, context: Context? = null, fileName: String? = null): String =
        preferences(context, fileName).getString(key, defaultValue) ?: defaultValue

    fun putString(key: String, value: String, context: Context? = null, fileName: String? = null) {
        preferences(context, fileName).edit().putString(key, value).apply()
    }

    fun getBoolean(key: String, defaultValue: Boolean, context: Context? = null, fileName: String? = null): Boolean =
        preferences(context, fileName).getBoolean(key, defaultValue)

    fun putBoolean(key: String, value: Boolean, context: Context? = null, fileName: String? = null) {
        preferences(context, fileName).edit().putBoolean(key, value).apply()
    }

    fun getInt(key: String, defaultValue: Int, context: Context? = null, fileName: String? = null): Int =
        preferences(context, fileName).getInt(key, defaultValue)

    fun putInt(key: String, value: Int, context: Context? = null, fileName: String? = null) {
        preferences(context, fileName).edit().putInt(key, value).apply()
    }

    fun getStringSet(key: String, defaultValue: Set<String>?, context: Context? = null, fileName: String? = null): Set<String>? =
        preferences(context, fileName).getStringSet(key, defaultValue)

    fun putStringSet(key: String, value: Set<String>?, context: Context? = null, fileName: String? = null) {
        // Storing a null set removes the key.
        preferences(context, fileName).edit().putStringSet(key, value).apply()
    }
}

/**
 * Whether the user agreed to the SDK's privacy terms: the flag that the privacy dialog stores
 * (core's SharePreferenceUtils.setShowPrivacyAgreement).
 */
fun Context.isAgreePrivacy(): Boolean = SharePreferenceUtils.getBoolean("agreeOmniPrivacy", false, this)
