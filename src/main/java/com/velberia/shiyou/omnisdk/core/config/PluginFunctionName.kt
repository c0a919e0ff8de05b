package com.velberia.shiyou.omnisdk.core.config

/**
 * Functions a plug-in reports through isSupported(name).
 */
enum class PluginFunctionName { LOGIN, SWITCH_ACCOUNT }
