/*
 * Exposes account-plugin settings drawn from the init, channel and plugin managers and from
 * SDKInfo, plus a stored counter that limits how often bind tips appear. The `by lazy` values are
 * computed on their first read and then cached, so they reflect manager state at that moment and
 * never refresh. guestAvailable, sgAvailable and showBindTips are getters, so they are
 * re-evaluated on every read. addShowBindTipsTime and showBindTips share one preference key.
 */
package com.velberia.shiyou.omnisdk.plugin.account.utils

import com.velberia.shiyou.omnisdk.basic.SharePreferenceUtils
import com.velberia.shiyou.omnisdk.basic.toSafeInt
import com.velberia.shiyou.omnisdk.core.channel.ChannelManager
import com.velberia.shiyou.omnisdk.core.config.ChannelFunctionName
import com.velberia.shiyou.omnisdk.core.config.PluginFunctionName
import com.velberia.shiyou.omnisdk.core.config.SDKInfo
import com.velberia.shiyou.omnisdk.core.entity.SupportPlatform
import com.velberia.shiyou.omnisdk.core.manager.InitManager
import com.velberia.shiyou.omnisdk.core.plugin.PluginManager
import com.velberia.shiyou.omnisdk.plugin.account.guestEnabled

internal object ConfigUtil {

    private const val timesKey = "omni_account_already_show_bind_tips_time"

    /**
     * Only OMNI_CN and XG count as CN platforms; every other platform yields false.
     */
    val isCnPlatform by lazy {
        when (InitManager.instance.supportPlatform) {
            SupportPlatform.OMNI_CN,
            SupportPlatform.XG -> true
            else -> false
        }
    }

    /**
     * When no channel is set, the elvis operator gives false instead of null.
     */
    val channelSupportAccountFunction by lazy {
        ChannelManager.instance.channel?.let {
            it.isSupported(ChannelFunctionName.SINGLETON_LOGIN.name) ||
                    it.isSupported(ChannelFunctionName.INTEGRATED_LOGIN.name)
        } ?: false
    }

    val channelSupportSwitchAccountFunction by lazy {
        ChannelManager.instance.channel?.isSupported(ChannelFunctionName.SWITCH_ACCOUNT.name)
            ?: false
    }

    /**
     * accountPlugins maps a module name to a pair whose second element is the plugin; an unknown
     * name yields false.
     */
    fun pluginSupportSwitchAccountFunction(name: String): Boolean {
        return PluginManager.instance.accountPlugins[name]?.second?.isSupported(
            PluginFunctionName.SWITCH_ACCOUNT.name
        ) ?: false
    }

    val currentChannelAccountType by lazy {
        // 0 is passed as the fallback for an unparsable channel id.
        SDKInfo.omniChannelId.toSafeInt(0)
    }

    val currentChannelModuleName by lazy {
        ChannelManager.instance.model?.channel_name ?: ""
    }

    /**
     * Inverts accountPlugins into type id to module name; if two modules share a type id, the one
     * iterated later overwrites the earlier.
     */
    val accountTypeIdAndModuleNameMap by lazy {
        mutableMapOf<Int, String>().apply {
            PluginManager.instance.accountPlugins.forEach { (moduleName, typeAndPlugin) ->
                put(typeAndPlugin.first, moduleName)
            }
        }
    }

    val guestAvailable
        get() = run {
            SDKInfo.guestEnabled
        }

    val sgAvailable
        get() = run {
            !SDKInfo.omniHideEmailButton
        }

    /**
     * An unset key reads as 0, so tips show until three increments; for example, counts 0, 1 and 2
     * show and 3 hides.
     */
    val showBindTips
        get() =
            SharePreferenceUtils.getInt(
                timesKey,
                0
            ) < getMaxShowBindTipsTime()

    private fun getMaxShowBindTipsTime() = 3

    /**
     * The counter keeps growing past the limit; showBindTips only compares it.
     */
    fun addShowBindTipsTime() {
        val time = SharePreferenceUtils.getInt(
            timesKey,
            0
        )
        SharePreferenceUtils.putInt(
            timesKey,
            time + 1
        )
    }
}
