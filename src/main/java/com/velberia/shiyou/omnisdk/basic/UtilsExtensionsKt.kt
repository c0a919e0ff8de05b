/*
 * Groups helpers for lenient number parsing, yuan and cent conversion, string reshaping, and ids
 * kept in SharePreferenceUtils. Each parse helper catches NumberFormatException and returns the
 * caller's default. Device id and Android id reads are held in file-level caches once a non-empty
 * value has been read. The setters write only to storage.
 */
@file:JvmName("UtilsExtensionsKt")

package com.velberia.shiyou.omnisdk.basic

import android.text.Html
import android.text.Spanned

import com.velberia.shiyou.omnisdk.basic.build.DEBUG_MODE

import java.math.BigDecimal
import java.util.Locale

//shareUtils const key
private const val COUNTRY_CODE = "countryCode"
private const val UNIQUE_DEVICE_ID = "omni_sdk_unique_device_id"
private const val ANDROID_ID = "omni_sdk_android_id"
private const val ACCOUNT_DELIMITER = "__"
/**
 * Empty means not loaded, so an empty stored id is read again on every get.
 */
private var deviceIdCache: String = ""
private var androidIdCache: String = ""
/**
 * Boolean扩展
 */
inline fun Boolean?.analyze(yes: () -> Unit, no: () -> Unit){
   // A null receiver counts as false and runs no().
   if(true == this){
        yes()
   }else{
       no()
   }
}

/**
 * String扩展
 */

// 安全转换为Int类型
fun String.toSafeInt(defaultValue: Int): Int {
    // Out-of-range text fails too, for example "3000000000" returns defaultValue.
    return try {
        toInt()
    } catch (e: NumberFormatException) {
        if(DEBUG_MODE) {
            e.printStackTrace()
        }
        defaultValue
    }
}

// 安全转换为Long类型
fun String.toSafeLong(defaultValue: Long): Long {
    return try {
        toLong()
    } catch (e: NumberFormatException) {
        if(DEBUG_MODE) {
            e.printStackTrace()
        }
        defaultValue
    }
}

// 安全转换为Float类型
fun String.toSafeFloat(defaultValue: Float): Float {
    return try {
        toFloat()
    } catch (e: NumberFormatException) {
        if(DEBUG_MODE) {
            e.printStackTrace()
        }
        defaultValue
    }
}

// 安全转换为Double类型
fun String.toSafeDouble(defaultValue: Double): Double {
    return try {
        toDouble()
    } catch (e: NumberFormatException) {
        if(DEBUG_MODE) {
            e.printStackTrace()
        }
        defaultValue
    }
}

/**
 * 字符串（元）转换为分
 */
fun String?.toCent(): Int {
    // Null or "" gives 0. Example: "12.345" becomes 1234.5, and toInt truncates it to 1234.
    if (this == null || this.isEmpty()) {
        return 0
    }
    return BigDecimal(this).multiply(BigDecimal(100)).toInt()
}

/**
 * 元转换为分
 */
fun Double.toCent(): Int {
    // toString gives the shortest decimal text, so 0.1 becomes "0.1" and then 10, without the
    // binary error of 0.1 * 100.
    return toString().toCent()
}

/**
 * 分转换为元
 */
fun Int.toYuan(): Double{
    // Example: 1234 becomes 12.34.
    return BigDecimal.valueOf(this.toLong()).divide(BigDecimal(100)).toDouble()
}

/**
 * 截取渠道Uid
 */
fun String.toChannelAccountUid(): String {
    var channelUid = this
    // Only the first "__" counts, and the +2 skips its two characters. "abc__12__3" gives "12__3";
    // text with no delimiter comes back unchanged.
    val delimiterIndex = indexOf(ACCOUNT_DELIMITER, 0, true)
    if(delimiterIndex >= 0){
        channelUid = substring(delimiterIndex + 2)
    }
    return channelUid
}

/**
 * String转Html
 */
fun String.html(): Spanned {
    // The Html.fromHtml overload with flags exists only from API 24, so older devices use the
    // single-argument form.
    return if (PlatformUtils.greaterEqualN()) {
        //android7.0 以上使用Html.FROM_HTML_MODE_LEGACY
        Html.fromHtml(this, Html.FROM_HTML_MODE_LEGACY)
    } else {
        @Suppress("DEPRECATION")
        Html.fromHtml(this)
    }
}

/**
 * 驼峰转下换线
 */
fun String?.camelToUnderscore(): String {
    if (this == null) {
        return ""
    }
    val length = this.length
    val builder: StringBuilder = StringBuilder(length)
    for(i in 0 until length){
        val char: Char = this[i]
        // Example: "userName" becomes "user_name". A leading capital gets no underscore, and each
        // capital is split on its own, so "UserID" becomes "user_i_d".
        if(char.isUpperCase()){
            if(i > 0){
                builder.append("_")
            }
            builder.append(char.lowercaseChar())
        }else{
            builder.append(char)
        }
    }
    return builder.toString()
}

// 安全转换为大写
fun String.toSafeUppercase(): String {
    // The fixed English locale avoids locale-specific case rules such as Turkish dotless i.
    return this.uppercase(Locale.ENGLISH)
}

// 安全转换为小写
fun String.toSafeLowercase(): String {
    return this.lowercase(Locale.ENGLISH)
}

/**
 * ShareUtilsKt
 */
//存储支持的国家码列表
fun SharePreferenceUtils.setCountryCodeList(countryCode: String) {
    putString(COUNTRY_CODE, countryCode)
}

//获取支持的国家码列表
fun SharePreferenceUtils.getCountryCodeList(): String {
    return getString(COUNTRY_CODE, "")
}

//存储设备唯一deviceId
fun SharePreferenceUtils.setDeviceId(deviceId: String){
    putString(UNIQUE_DEVICE_ID, deviceId)
}

fun SharePreferenceUtils.getDeviceId(): String{
    // Only the first non-empty read hits storage; after that the cached value is returned.
    if(deviceIdCache.isEmpty()){
        deviceIdCache = getString(UNIQUE_DEVICE_ID, "")
    }
    return deviceIdCache
}

//存储AndroidId
fun SharePreferenceUtils.setAndroidId(androidId: String){
    putString(ANDROID_ID, androidId)
}

fun SharePreferenceUtils.getAndroidId(): String{
    if(androidIdCache.isEmpty()){
        androidIdCache = getString(ANDROID_ID, "")
    }
    return androidIdCache
}

/**
 * The stored device id and Android id as properties, for the callers that use that form.
 */
var SharePreferenceUtils.deviceId: String
    /**
     * The JvmName annotations give these accessors distinct JVM names so they do not clash with
     * the getDeviceId and setDeviceId functions above.
     */
    @JvmName("deviceIdOf") get() = getDeviceId()
    @JvmName("deviceIdOf") set(value) = setDeviceId(value)

var SharePreferenceUtils.androidId: String
    @JvmName("androidIdOf") get() = getAndroidId()
    @JvmName("androidIdOf") set(value) = setAndroidId(value)

/**
 * 安全设备码检测
 */
fun getCharactersCount(str: String): Int {
    // Counts distinct characters, so "aaaa1111" gives 2.
    return str.toSet().size
}

fun String.isDeviceIdIllegal(): Boolean{
    // Five or fewer distinct characters counts as illegal, so "000000" and the empty string both
    // return true.
    return getCharactersCount(this) <= 5
}
