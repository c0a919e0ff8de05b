package com.velberia.shiyou.omnisdk.project

import android.content.Context
import android.util.Log

import com.velberia.shiyou.omnisdk.basic.build.DEBUG_MODE
import com.velberia.shiyou.omnisdk.core.channel.ChannelManager
import com.velberia.shiyou.omnisdk.core.manager.DataReportManager
import com.velberia.shiyou.omnisdk.core.manager.InitManager
import com.velberia.shiyou.omnisdk.core.plugin.PluginManager

internal suspend fun initOnAttachBaseContext(base: Context?) {

    if (DEBUG_MODE) {
        Log.i("OmniSDK=> SdkProject# ", "init -2")
    }

    // This sits outside the try, so a null base or an init failure reaches the caller and skips
    // every hook below.
    InitManager.instance.init(base!!)

    if (DEBUG_MODE) {
        Log.i("OmniSDK=> SdkProject# ", "init -1")
    }

    if (DEBUG_MODE) {
        Log.i("OmniSDK=> SdkProject# ", "init 0")
    }

    // Runs plugins, then data reporting, then the channel. One failure skips the hooks after it
    // and is swallowed. The stack trace prints only in debug mode.
    try {
        PluginManager.instance.generalPlugins.forEach {
            it.onApplicationAttachBaseContext(base)
        }

        DataReportManager.onApplicationAttachBaseContext(base)

        ChannelManager.instance.channel?.onApplicationAttachBaseContext(base)
    } catch (e: Exception) {
        if (DEBUG_MODE) {
            e.printStackTrace()
        }
    }

    if (DEBUG_MODE) {
        Log.i("OmniSDK=> SdkProject# ", "init 1")
    }

}
