package com.velberia.shiyou.omnisdk.basic

import android.app.Application
import android.view.LayoutInflater
import android.widget.TextView
import androidx.appcompat.view.ContextThemeWrapper
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ResourcesTest {
    @Test
    fun packagedThemeAndLayoutLoad() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        val themed = ContextThemeWrapper(app, androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar)
        val view = LayoutInflater.from(themed).inflate(androidx.appcompat.R.layout.abc_alert_dialog_title_material, null)
        assertNotNull(view.findViewById<TextView>(androidx.appcompat.R.id.alertTitle))
    }
}
