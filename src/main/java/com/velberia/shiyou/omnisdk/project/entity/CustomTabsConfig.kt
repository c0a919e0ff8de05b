/*
 * Holds tab display options mapped from snake_case JSON keys; showTitle defaults to true and
 * closeIcon may be null.
 */
package com.velberia.shiyou.omnisdk.project.entity

import com.google.gson.annotations.SerializedName

data class CustomTabsConfig(
    @SerializedName("show_title")
    val showTitle: Boolean = true,

    @SerializedName("close_icon")
    val closeIcon: String? = null,

    @SerializedName("toolbar_color")
    val toolbarColor: String = ""
)
