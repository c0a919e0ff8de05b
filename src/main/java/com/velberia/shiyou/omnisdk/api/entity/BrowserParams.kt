package com.velberia.shiyou.omnisdk.api.entity

import com.google.gson.annotations.SerializedName

/**
 * 浏览器参数
 * @param defaultBrowser 是否使用默认游览器
 * @param layout 浏览器布局
 * @param showShare 是否显示分享按钮
 * @param showRefresh 是否显示刷新按钮
 * @param showClose 是否显示关闭按钮
 * @param showPrev 是否显示上一页按钮
 * @param showNext 是否显示下一页按钮
 * @param orientation 展示方向
 * @param shareParam 分享参数 [BrowserShareParam]
 */
data class BrowserParams(
    @SerializedName("default_browser")
    val defaultBrowser: Boolean,  // 是否使用默认游览器，

    @SerializedName("layout")
    val layout: Int ,  // 浏览器布局

    @SerializedName("show_share")
    val showShare: Boolean, // 是否显示分享按钮，

    @SerializedName("show_refresh")
    val showRefresh: Boolean , // 是否显示刷新按钮，

    @SerializedName("show_close")
    val showClose: Boolean,  // 是否显示关闭按钮

    @SerializedName("show_prev")
    val showPrev : Boolean,  // 是否显示上一页按钮，

    @SerializedName("show_next")
    val showNext : Boolean,  // 是否显示下一页按钮，

    @SerializedName("orientation")
    val orientation: Int, // 展示方向

    @SerializedName("share_param")
    val shareParam: BrowserShareParam?,

    @SerializedName("title")
    val title: String, // 标题，

    @SerializedName("game_headers")
    val gameHeaders: Any?,

    @SerializedName("game_ext")
    val gameExt: String,
)
