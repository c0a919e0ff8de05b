/*
 * Robolectric tests for the storage helpers. They cover the context provider that
 * SharePreferenceUtils reads through and the version code AppUtils holds back until the privacy
 * flag is set. They also check that report timestamps stored before a restart count as expired,
 * and that ImageUtils removes a MediaStore row it could not write.
 */
package com.velberia.shiyou.omnisdk.basic

import android.app.Application
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import androidx.test.core.app.ApplicationProvider
import com.velberia.shiyou.omnisdk.basic.build.SDK_NAME
import java.io.IOException
import java.io.OutputStream
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StorageTest {
    @Test
    fun providerGivesTheContextThatPreferencesUse() {
        // Robolectric creates no manifest provider by itself; Android does so before the app.
        Robolectric.setupContentProvider(ApplicationContextProvider::class.java)
        val context = ApplicationContextProvider.autoContext
        assertSame(ApplicationProvider.getApplicationContext<Application>(), context)

        SharePreferenceUtils.deviceId = "device-1"
        SharePreferenceUtils.putString("oaid", "o-1", null, "game_oaid")

        assertEquals("device-1", SharePreferenceUtils.getDeviceId())
        assertEquals("o-1", context!!.getSharedPreferences("game_oaid", 0).getString("oaid", null))
        // putString with a file name wrote to game_oaid only, so the default file has no oaid and
        // the fallback comes back.
        assertEquals("", SharePreferenceUtils.getString("oaid", ""))
    }

    @Test
    fun versionCodeIsLookedUpAgainOnceThePrivacyIsAgreed() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        assertEquals("", AppUtils.getAppVersionCode(app))

        SharePreferenceUtils.putBoolean("agreeOmniPrivacy", true, app)

        // The expected value comes straight from the package manager, so the second call has to
        // look again rather than keep the earlier empty answer.
        val code = app.packageManager.getPackageInfo(app.packageName, 0).longVersionCode.toString()
        assertEquals(code, AppUtils.getAppVersionCode(app))
    }

    @Test
    fun reportStampFromBeforeARestartHasExpired() = runBlocking {
        Robolectric.setupContentProvider(ApplicationContextProvider::class.java)
        // Stored before the device restarted, when its boot clock stood further on than now.
        val stamp = (System.nanoTime() + TimeUnit.DAYS.toNanos(1)).toString()
        SharePreferenceUtils.putStringSet("reportTimeSet", setOf(stamp), null, "pre__${SDK_NAME}_plugin_pay")
        var reported = false

        // join waits for the job that the call returns, so reported is read only after the
        // callback has had its chance to run.
        DataReportUtils.recordReportTimestamp("pay", 1, Unit) { reported = true }.join()

        assertTrue(reported)
    }

    @Test
    fun imageThatFailsToWriteGivesNoUri() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        val uri = Uri.parse("${MediaStore.Images.Media.EXTERNAL_CONTENT_URI}/1")
        // Writes go nowhere and close throws, so saving fails after the row's uri already exists;
        // toUri must then return null and delete that uri.
        shadowOf(app.contentResolver).registerOutputStream(uri, object : OutputStream() {
            override fun write(b: Int) {}
            override fun close() { throw IOException("disk full") }
        })

        assertNull(ImageUtils.toUri(app, Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)))
        assertEquals(listOf(uri), shadowOf(app.contentResolver).deletedUris)
    }
}
