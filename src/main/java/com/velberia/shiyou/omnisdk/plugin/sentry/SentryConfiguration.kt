/*
 * Gathers the Sentry settings used by the plugin: a fixed marker tag, a tag map describing the
 * running SDK, a fixed context map, and switches read from SentryTrack.CachedConfig and
 * SDKInfo.initParams. Because those switches are custom getters, they read their source on every
 * access instead of freezing it when the object is first loaded.
 */
package com.velberia.shiyou.omnisdk.plugin.sentry

import com.velberia.shiyou.omnisdk.basic.build.SDK_VERSION
import com.velberia.shiyou.omnisdk.core.channel.ChannelManager
import com.velberia.shiyou.omnisdk.core.config.SDKInfo
import com.velberia.shiyou.omnisdk.core.plugin.PluginManager
import com.velberia.shiyou.omnisdk.core.utils.SentryTrack

object SentryConfiguration {

    object Tags {
        /**
         * A key/value pair rather than a map entry, so callers can apply it as a single tag.
         */
        val OMNI_SDK_RELATED = "omni.sdk.related" to true

        /**
         * Rebuilt on every read, so it reflects the channel and plugins loaded at that moment; one
         * plugin adds a key such as "omni.plugin.<plugin_name>.version".
         */
        val globalTags: Map<String, Any> get() = mutableMapOf<String, Any>(
            "omni.app.id" to SDKInfo.omniAppId,
            "omni.plan.id" to SDKInfo.omniPlanId,
            "omni.channel.id" to SDKInfo.omniChannelId,
            "omni.channel.name" to SDKInfo.omniChannelName,
            "omni.sdk.version" to SDK_VERSION
        ).also { map ->
            // 渠道版本信息写入标签
            ChannelManager.instance.model?.let {
                // Skipped when ChannelManager has no model, so the channel version tag can be
                // absent.
                map["omni.channel.${it.channel_name}.version"] = it.version
            }
            // 插件版本信息写入标签
            PluginManager.instance.getAllPluginModels().forEach {
                map["omni.plugin.${it.plugin_name}.version"] = it.version
            }
        }
    }

    object Contexts {
        /**
         * Unlike globalTags, this map is built once, when Contexts is first accessed.
         */
        val globalContexts: Map<String, String> = mapOf(
            "Omni Team" to "AndroidDeveloper"
        )
    }

    val enabled get() = SentryTrack.CachedConfig.enabled

    val sentryDsn get() = SentryTrack.CachedConfig.sentryDsn

    val debug get() = SDKInfo.initParams.debug

    val environment get() = SDKInfo.initParams.environment

}
