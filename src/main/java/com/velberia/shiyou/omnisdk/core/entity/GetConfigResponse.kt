/*
 * Config response that pairs the Gson-parsed result, reason and code with HTTP caching fields held
 * as mutable vars; helpers turn those fields into an expiry time and cache decisions.
 */
package com.velberia.shiyou.omnisdk.core.entity

import com.google.gson.annotations.SerializedName
import com.velberia.shiyou.omnisdk.basic.TimeUtils
import java.io.Serializable

data class GetConfigResponse(
    @SerializedName("result") val result: GetConfigResult? = null,
    @SerializedName("reason") val reason: String = "unknown",
    @SerializedName("code") val code: Int = 0,
    var lastModified: String?,
    var cacheControl: String?,
    var statusCode: Int?,
) : Serializable {

    /**
     * 获取本地缓存的过期时间戳(毫秒)
     */
    fun getExpireTimeMillis(): Long {
        return TimeUtils.getExpirationTimeMillis(getCacheControlSeconds())
    }

    /**
     * 获取格式化的lastModified字符串
     */
    fun getLastModifiedFormattedString(): String {
        return lastModified ?: ""
    }

    /**
     * Reads N from "max-age=N"; a null header or no match gives 0, e.g. "public, max-age=600"
     * gives 600.
     */
    fun getCacheControlSeconds(): Int {
        val regex = Regex("max-age=(\\d+)")
        val matchResult = regex.find(cacheControl ?: "")
        return (matchResult?.groupValues?.get(1) ?: "0").toInt()
    }

    /**
     * Only the exact value "no-cache" disables caching; null counts as cacheable.
     */
    fun isCache() = cacheControl != "no-cache"

    /**
     * HTTP 304 means the config is unchanged.
     */
    fun configNotChanged() = statusCode == 304
}
