/*
 * Builds channel instances from a list of ChannelEntity records and exposes the one that loaded.
 * load turns each entity into a class name, instantiates it by reflection and stores it under its
 * channel_name. channel and model are set only when the map ends with exactly one entry. Creation
 * failures are swallowed, with stack traces printed only in DEBUG_MODE.
 */
package com.velberia.shiyou.omnisdk.core.channel

import android.util.Log

import com.velberia.shiyou.omnisdk.basic.ReflectUtils
import com.velberia.shiyou.omnisdk.basic.build.DEBUG_MODE
import com.velberia.shiyou.omnisdk.core.manager.ChannelEntity

class ChannelManager private constructor() {

    /**
     * Holder object for the singleton; instance reads it when the companion initialises.
     */
    private object SingletonHolder {
        val holder = ChannelManager()
    }

    companion object {
        val instance: ChannelManager = SingletonHolder.holder

        private const val TAG = "ChannelManager# "
    }

    /**
     * Keyed by channel_name; a repeated name replaces the earlier instance.
     */
    private val channelMap = mutableMapOf<String, Channel>()

    /** Only one channel alone */
    var channel: Channel? = null
        private set

    /** Only one channel model alone */
    var model: ChannelEntity? = null
        private set

    /**
     * The map is never cleared, so calling load again adds to what earlier calls stored.
     */
    internal fun load(channelEntity: List<ChannelEntity>) {
        var loadedEntity: ChannelEntity? = null
        for (entity in channelEntity) {
            // With channel_name "foo" and no class_name, this resolves to
            // com.velberia.shiyou.omnisdk.channel.foo.OmniChannel.
            val className = if (entity.class_name.isNullOrEmpty()) {
                "com.velberia.shiyou.omnisdk.channel.${entity.channel_name}.OmniChannel"
            } else {
                entity.class_name
            }

            // Any failure to create an instance skips that entity and leaves the map unchanged.
            try {
                val instance = ReflectUtils.reflect(className).newInstance()
                    .get<Channel>()
                channelMap[entity.channel_name] = instance
                // Holds the last entity that loaded, which pairs with the instance below when only
                // one is stored.
                loadedEntity = entity
            } catch (e: ClassNotFoundException) {
                if (DEBUG_MODE)
                    e.printStackTrace()
            } catch (e: Exception) {
                if (DEBUG_MODE)
                    e.printStackTrace()
            }
        }

        // With zero or several stored channels, channel and model are not assigned by this call.
        if (channelMap.size == 1) {
            channel = channelMap.values.first()
            model = loadedEntity
        }

        if (DEBUG_MODE) {
            Log.d("OmniSDK=> $TAG", "channel size ${channelMap.size}")
        }
    }

    /**
     * Returns the live backing map rather than a snapshot.
     */
    @Deprecated(message = "Only be one channel alone", replaceWith = ReplaceWith("getChannel()"))
    val allChannel: Map<String, Channel>
        get() = channelMap

    @Deprecated(message = "Only be one channel alone", replaceWith = ReplaceWith("getChannel()"))
    fun getChannel(
        channelName: String
    ) = channelMap[channelName]
}
