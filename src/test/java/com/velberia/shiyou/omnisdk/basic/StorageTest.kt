package com.velberia.shiyou.omnisdk.basic

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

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
        assertEquals("", SharePreferenceUtils.getString("oaid", ""))
    }
}
