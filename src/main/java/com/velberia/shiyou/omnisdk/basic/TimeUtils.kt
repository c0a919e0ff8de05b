/*
 * Converts epoch milliseconds into display text or a Timestamp, and computes expiry times from the
 * current clock. getTimeFormat uses the device's default zone, while timeToUTC sets UTC on each
 * call.
 */
package com.velberia.shiyou.omnisdk.basic

import com.velberia.shiyou.omnisdk.basic.build.DEBUG_MODE

import java.sql.Timestamp
import java.text.SimpleDateFormat
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 *   时间格式化工具类
 */
object TimeUtils {

    private const val DEFAULT_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss"

    fun getCurrentTimeMillis(): Long {
        return System.currentTimeMillis()
    }

    /**
     * 时间戳转时间
     */
    fun getTimeFormat(milliseconds: Long, pattern: String = DEFAULT_TIME_PATTERN): String {
        val date = Instant.ofEpochMilli(milliseconds).run {
            LocalDateTime.ofInstant(this, ZoneId.systemDefault())
        }
        // Locale.ENGLISH keeps month and day names the same on every device; an invalid pattern
        // makes ofPattern throw IllegalArgumentException.
        val formatter = DateTimeFormatter.ofPattern(pattern, Locale.ENGLISH)
        return formatter.format(date)
    }

    fun getCurrentTimeToStamp(milliseconds: Long): Timestamp {
       return Timestamp(milliseconds)
    }

    /**
     * 时间戳转UTC格式日期
     */
    fun timeToUTC(time: Long): String {
        // Example: 0 formats as "Thu, 1 Jan 1970 00:00:00 UTC".
        val sdf = SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss zzz", Locale.ENGLISH)
        sdf.timeZone = TimeZone.getTimeZone("UTC")
        val date = Date(time)
        return sdf.format(date)
    }

    fun getCurrentTimeZone(): String {
        var timeZoneName = ""
        try {
            val tz = TimeZone.getDefault()
            // Gives the short standard-time name; if the lookup throws, the result stays the empty
            // string.
            timeZoneName = tz.getDisplayName(false, TimeZone.SHORT)
        } catch (e: Exception) {
            if(DEBUG_MODE){
                e.printStackTrace()
            }
        }
        return timeZoneName
    }

    /**
     * 获取时间戳到期时间（毫秒）
     */
    fun getExpirationTimeMillis(durationInSeconds: Int): Long{
        // The 1000L makes the product a Long, so 3600 gives now plus 3,600,000 without Int
        // overflow.
        return getCurrentTimeMillis() + (durationInSeconds * 1000L)
    }

}
