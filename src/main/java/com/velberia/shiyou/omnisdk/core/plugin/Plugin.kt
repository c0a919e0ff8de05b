/*
 * A plug-in gets lifecycle forwarding, account, pay, share and capability checks through the
 * interfaces it inherits. It must also provide the three social calls, each answering through a
 * ResultCallback.
 */
package com.velberia.shiyou.omnisdk.core.plugin

import android.app.Activity

import com.velberia.shiyou.omnisdk.core.callback.inner.ResultCallback
import com.velberia.shiyou.omnisdk.core.interfaces.IAccount
import com.velberia.shiyou.omnisdk.core.interfaces.IPay
import com.velberia.shiyou.omnisdk.core.interfaces.IShare
import com.velberia.shiyou.omnisdk.core.interfaces.ISupported

/**
 * Base of every plug-in that PluginManager loads by reflection (GeneralPlugin, DataPlugin,
 * AdsPlugin).
 */
abstract class Plugin : IPlugin, IAccount, IPay, IShare, ISupported {

    abstract fun getFriendInfo(activity: Activity, callback: ResultCallback)

    abstract fun getSocialInfo(activity: Activity, callback: ResultCallback)

    /**
     * The invite request arrives as a JSON string.
     */
    abstract fun invite(activity: Activity, json: String, callback: ResultCallback)
}
