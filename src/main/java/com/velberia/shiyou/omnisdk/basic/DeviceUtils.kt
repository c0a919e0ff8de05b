/*
 * Collects device facts for the SDK: an identifier, a country code, a language tag and a model
 * string. getDeviceId hashes the Android ID from getAndroidId. That ID stays "unknown" until
 * privacy is agreed, the context passes checkNotNull and a usable id is read. getCountryCode tries
 * the SIM country before the configured locale. Failures are caught and fall back to "unknown", an
 * empty string or a random UUID rather than throwing.
 */
package com.velberia.shiyou.omnisdk.basic

import android.content.Context
import android.os.Build
import android.os.LocaleList
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.TextUtils

import com.velberia.shiyou.omnisdk.basic.build.DEBUG_MODE

import java.util.Locale
import java.util.UUID

internal object DeviceUtils {
    private const val TAG = "DeviceUtils# "

    fun getDeviceId(context: Context): String {
        val deviceIds = getAndroidId(context)
        LogUtils.d(TAG, "getDeviceId deviceID-source : $deviceIds")
        // Without a usable Android ID, or if md5 yields null, each call returns a new random UUID,
        // so the value is not stable across calls.
        return if (deviceIds == UNKNOWN) {
            getUUID()
        } else deviceIds.md5() ?: getUUID()
    }

    fun getAndroidId(context: Context): String {
        var androidId = UNKNOWN
        if (!context.isAgreePrivacy()) {
            return androidId
        }

        if (!context.checkNotNull()) {
            return androidId
        }
        try {
            val id = Settings.System.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
            if (!id.isNullOrEmpty()) {
                // An id flagged by isDeviceIdIllegal is logged and discarded, which leaves
                // UNKNOWN.
                if (id.isDeviceIdIllegal()) {
                    LogUtils.i(TAG, "zeros string")
                } else {
                    androidId = id
                }
            }
        } catch (e: Exception) {
            if (DEBUG_MODE) {
                e.printStackTrace()
            }
        }

        return androidId
    }

    private fun getUUID(): String {
        val uuid = UUID.randomUUID().toString()
        LogUtils.d(TAG, "getUUID UUID: $uuid")
        return uuid
    }

    fun getCountryCode(context: Context, withISO3: Boolean = false): String {
        if (!context.checkNotNull()) {
            return ""
        }
        // The SIM result is used as is even when withISO3 is set, so it stays the two-letter code;
        // only the locale fallback honours withISO3.
        var countryCode = getCountryCodeBySim(context)
        if (TextUtils.isEmpty(countryCode)) {
            countryCode = getCountryCodeByConfiguration(context, withISO3)
        }
        LogUtils.d(TAG, "getCountryCode: countryCode $countryCode")
        return countryCode
    }

    private fun getCountryCodeBySim(context: Context): String {
        if (!context.checkNotNull()) {
            return ""
        }
        var countryCode = ""
        try {
            val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
            tm?.let {
                // simCountryIso is uppercased, and a missing telephony service leaves the empty
                // string, which triggers the locale fallback.
                countryCode = it.simCountryIso.toSafeUppercase()
            }
        } catch (e: Exception) {
            if (DEBUG_MODE) {
                e.printStackTrace()
            }
        }
        LogUtils.d(TAG, "getCountryCodeBySim countryCode: $countryCode")
        return countryCode
    }

    private fun getCountryCodeByConfiguration(
        context: Context,
        withISO3: Boolean = false
    ): String {
        if (!context.checkNotNull()) {
            return ""
        }
        val countryCode = try {
            LogUtils.d(TAG, "getCountryCodeByConfiguration: is withISO3 $withISO3")
            // API 24 and up read the first entry of the locale list, while older releases use the
            // single configuration locale.
            if (PlatformUtils.is24OrHigher()) {
                if (withISO3) {
                    // An empty ISO3 code falls back to the two-letter country, and if isO3Country
                    // throws, the catch below returns an empty string.
                    context.resources.configuration.locales[0].isO3Country.ifEmpty {
                        context.resources.configuration.locales[0].country
                    }
                } else {
                    context.resources.configuration.locales[0].country
                }
            } else {
                if (!withISO3) {
                    context.resources.configuration.locale.country
                } else context.resources.configuration.locale.isO3Country.ifEmpty {
                    context.resources.configuration.locale.country
                }
            }
        } catch (e: Exception) {
            if (DEBUG_MODE) {
                e.printStackTrace()
            }
            ""
        }

        LogUtils.d(TAG, "getCountryCodeByConfiguration: countryCode $countryCode")
        return countryCode

    }


    fun getLanguage(): String {
        val locale: Locale =
            if (PlatformUtils.is24OrHigher()) {
                LocaleList.getDefault().get(0)
            } else {
                Locale.getDefault()
            }

        val language = locale.language
        val country = locale.country

        // Builds a tag such as "en-US", and a locale with no country gives "en-".
        return language.toSafeLowercase() + "-" + country.toSafeUppercase()

    }

    fun getPhoneModel(): String {
        // Joins the model name and the Android release with a comma, with no escaping of commas
        // inside either.
        return Build.MODEL + "," +
                Build.VERSION.RELEASE

    }


    private const val UNKNOWN = "unknown"
}
