/*
 * Loads the sentry plug-in through PluginManager and checks SentryTrack both ways. With a DSN, the
 * plug-in's beforeSend sees the tracked exception and tags it; with an empty DSN, Sentry stays
 * disabled. Each test shuts SentryTrack down in finally, so Sentry's global state does not carry
 * over into the next test.
 */
package com.velberia.shiyou.omnisdk.plugin.sentry

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.velberia.shiyou.omnisdk.core.manager.PluginEntity
import com.velberia.shiyou.omnisdk.core.plugin.PluginManager
import com.velberia.shiyou.omnisdk.core.utils.SentryTrack
import io.sentry.Sentry
import io.sentry.SentryEvent
import io.sentry.SentryOptions
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** With a DSN, an exception tracked through SentryTrack reaches Sentry through the sentry plug-in. */
@RunWith(RobolectricTestRunner::class)
class SentryTrackTest {
    @Before
    fun loadPlugin() {
        // Loads only when no sentry plug-in is registered yet, so a second test does not load it
        // again.
        if (PluginManager.instance.getPlugin("sentry") == null) {
            PluginManager.instance.load(listOf(PluginEntity("sentry", false, 0, "", "", "", "1.0")))
        }
    }

    @Test
    fun trackedExceptionIsCapturedBySentry() {
        SentryTrack.initialize(ApplicationProvider.getApplicationContext<Application>(), mapOf("dsn" to "http://key@localhost:9/1"))
        val options = Sentry.getCurrentScopes().options
        val pluginBeforeSend = options.beforeSend!!
        val seen = mutableListOf<SentryEvent>()
        // Wraps the plug-in's callback instead of replacing it, so events still pass through its
        // tagging. Only the events it returns are kept in seen.
        options.beforeSend = SentryOptions.BeforeSendCallback { event, hint -> pluginBeforeSend.execute(event, hint)?.also { seen += it } }
        try {
            SentryTrack.trackException(IllegalStateException("pay failed"))
        } finally {
            SentryTrack.shutdown()
        }
        assertEquals("pay failed", seen.single().throwable?.message)
        assertEquals("true", seen.single().getTag("omni.sdk.related"))
    }

    @Test
    fun withoutDsnSentryStaysOff() {
        SentryTrack.initialize(ApplicationProvider.getApplicationContext<Application>(), mapOf("dsn" to ""))
        try {
            assertFalse(Sentry.isEnabled())
        } finally {
            SentryTrack.shutdown()
        }
    }
}
