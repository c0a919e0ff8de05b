/*
 * Routes every IErrorTrack call to whatever plugin PluginManager holds under the "sentry" key, so
 * callers can report errors without depending on that plugin directly. Each override is a
 * null-safe pass-through; if the plugin is missing or does not implement IErrorTrack, every call
 * does nothing. The nested CachedConfig keeps a DSN string and an enabled flag in shared
 * preferences so they outlive the process.
 */
package com.velberia.shiyou.omnisdk.core.utils

import android.content.Context
import com.velberia.shiyou.omnisdk.basic.SharePreferenceUtils
import com.velberia.shiyou.omnisdk.core.entity.EventBreadcrumb
import com.velberia.shiyou.omnisdk.core.entity.EventData
import com.velberia.shiyou.omnisdk.core.entity.EventLevel
import com.velberia.shiyou.omnisdk.core.interfaces.IErrorTrack
import com.velberia.shiyou.omnisdk.core.plugin.PluginManager

object SentryTrack : IErrorTrack {

    private const val SENTRY_TRACK_PLUGIN = "sentry"

    /**
     * Resolved once, on first use. A missing plugin or one of the wrong type becomes null, and
     * lazy caches that null, so a plugin registered after the first call is never picked up.
     */
    private val sentryTrack by lazy {
        PluginManager.instance
            .getPlugin(SENTRY_TRACK_PLUGIN) as? IErrorTrack
    }

    override fun initialize(context: Context, initMap: Map<String, Any?>?) {
        sentryTrack?.initialize(context, initMap)
    }

    override fun setUser(id: String, username: String?, extMap: Map<String, String>?) {
        sentryTrack?.setUser(id, username, extMap)
    }

    override fun setContextData(contextMap: Map<String, Any>) {
        sentryTrack?.setContextData(contextMap)
    }

    override fun setTagData(tagMap: Map<String, Any>) {
        sentryTrack?.setTagData(tagMap)
    }

    override fun setBreadcrumb(breadcrumbs: List<EventBreadcrumb>) {
        sentryTrack?.setBreadcrumb(breadcrumbs)
    }

    override fun trackMessage(message: String, eventLevel: EventLevel, eventData: EventData?) {
        sentryTrack?.trackMessage(message, eventLevel, eventData)
    }

    override fun trackException(throwable: Throwable, eventData: EventData?) {
        sentryTrack?.trackException(throwable, eventData)
    }

    override fun trackEvent(eventName: String, eventLevel: EventLevel, eventData: EventData?) {
        sentryTrack?.trackEvent(eventName, eventLevel, eventData)
    }

    override fun shutdown() {
        sentryTrack?.shutdown()
    }

    /**
     * Reads go straight to SharePreferenceUtils each time, with no in-memory copy; unset values
     * come back as an empty DSN and false.
     */
    object CachedConfig {
        private const val SENTRY_TRACK_DSN = "sentry_track_dsn_address"
        private const val SENTRY_TRACK_ENABLE_STATE = "sentry_track_enable_state"

        var sentryDsn: String
            get() = SharePreferenceUtils.getString(SENTRY_TRACK_DSN, "")
            set(value) {
                SharePreferenceUtils.putString(SENTRY_TRACK_DSN, value)
            }

        var enabled: Boolean
            get() = SharePreferenceUtils.getBoolean(SENTRY_TRACK_ENABLE_STATE, false)
            set(value) {
                SharePreferenceUtils.putBoolean(SENTRY_TRACK_ENABLE_STATE, value)
            }
    }
}
