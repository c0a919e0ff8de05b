/*
 * Groups ten string values describing one build as an immutable data class with value equality and
 * copy.
 */
package com.velberia.shiyou.omnisdk.core.config

data class OmniSDKBuildInfo(
    val buildNumber: String,
    val appId: String,
    val appKey: String,
    val planId: String,
    val channelId: String,
    val channelVersion: String,
    val channelName: String,
    val support: String,
    val privacyApi: String,
    val serverUrl: String
)
