/*
 * Robolectric tests for packaged resources, ToastUtils and screenshot. An AppCompat layout must
 * inflate under an AppCompat theme, and toasts from the test thread and from a worker thread must
 * both show once the main looper runs. An activity that was never laid out must give no
 * screenshot.
 */
package com.velberia.shiyou.omnisdk.basic

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.view.LayoutInflater
import android.widget.TextView
import androidx.appcompat.view.ContextThemeWrapper
import androidx.test.core.app.ApplicationProvider
import kotlin.concurrent.thread
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ResourcesTest {
    @Test
    fun packagedThemeAndLayoutLoad() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        val themed = ContextThemeWrapper(app, androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar)
        val view = LayoutInflater.from(themed).inflate(androidx.appcompat.R.layout.abc_alert_dialog_title_material, null)
        assertNotNull(view.findViewById<TextView>(androidx.appcompat.R.id.alertTitle))
    }

    @Test
    fun contextToastsShowOnTheMainThreadFromAnyThread() {
        val app = ApplicationProvider.getApplicationContext<Application>()

        ToastUtils.showShort(app, android.R.string.ok)
        val worker = thread(isDaemon = true) { ToastUtils.showLong(app, "saved") }
        // The join is bounded, so a showLong that blocks fails the isAlive check instead of
        // hanging the test.
        worker.join(5000)

        assertFalse(worker.isAlive)
        // Robolectric's main looper stays paused, so toasts posted to it only show once it is
        // idled here.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(ShadowToast.showedToast("OK"))
        assertTrue(ShadowToast.showedToast("saved"))
    }

    @Test
    fun screenshotOfAnActivityNotLaidOutIsNull() = runBlocking {
        // Only create() runs, so the activity is never started, resumed or measured, and its views
        // have no size.
        val activity = Robolectric.buildActivity(Activity::class.java).create().get()

        assertNull(activity.screenshot())
    }
}
