/*
 * Describes how a web page should be opened, as a data class whose fields map to snake_case JSON
 * keys through Gson annotations. Every constructor parameter has a default, so getDefault builds
 * an instance with no arguments, and buildFromJson falls back to that instance whenever parsing
 * yields nothing.
 */
package com.velberia.shiyou.omnisdk.project.entity

import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.velberia.shiyou.omnisdk.basic.build.DEBUG_MODE

/**
 * 功能: WebView启动相关参数
 */
data class BrowserParams(
    @SerializedName("default_browser")
    val defaultBrowser: Boolean = true,

    @SerializedName("title")
    val topTitle: String = "",

    @SerializedName("layout")
    val toolbarLocation: Int = 0,

    @SerializedName("orientation")
    val screenOrientation: Int = 0,

    @SerializedName("show_prev")
    val showPrev: Boolean = false,

    @SerializedName("show_next")
    val showNext: Boolean = false,

    @SerializedName("show_share")
    val showShare: Boolean = false,

    @SerializedName("show_refresh")
    val showRefresh: Boolean = false,

    @SerializedName("show_close")
    val showClose: Boolean = false,

    @SerializedName("share_param")
    val shareParam: HashMap<String, Any> = HashMap(),

    @SerializedName("game_headers")
    val gameHeaders: HashMap<String, String> = HashMap(),

    @SerializedName("game_ext")
    val gameExt: String = "",

    @SerializedName("custom_tabs_config")
    val customTabsConfig: CustomTabsConfig? = null
) {
    companion object {

        /**
         * Returns a new instance on each call, with every field at its declared default.
         */
        fun getDefault(): BrowserParams {
            return BrowserParams()
        }

        /**
         * Any exception from parsing is turned into the default instance.
         */
        fun buildFromJson(jsonData: String): BrowserParams {
            val params = try {
                // Because every constructor parameter has a default, Kotlin generates a
                // no-argument constructor, so keys missing from the JSON keep their Kotlin
                // defaults.
                Gson().fromJson<BrowserParams>(jsonData, object : TypeToken<BrowserParams>() {}.type)
            } catch (ex: JsonParseException) {
                if (DEBUG_MODE) ex.printStackTrace()
                null
            } catch (ex: Exception) {
                if (DEBUG_MODE) ex.printStackTrace()
                null
            }
            // Gson can return null as well as throw, so this elvis covers both cases, and the
            // result is never null.
            return params ?: getDefault()
        }
    }
}
