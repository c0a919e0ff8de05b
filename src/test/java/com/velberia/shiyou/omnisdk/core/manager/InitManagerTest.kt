package com.velberia.shiyou.omnisdk.core.manager

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.velberia.shiyou.omnisdk.basic.AppUtils
import com.velberia.shiyou.omnisdk.basic.SharePreferenceUtils
import com.velberia.shiyou.omnisdk.core.config.SDKInfo
import com.velberia.shiyou.omnisdk.core.entity.SupportPlatform
import com.velberia.shiyou.omnisdk.core.getProjectFile
import com.velberia.shiyou.omnisdk.core.setCopyAssetsToFiles
import com.velberia.shiyou.omnisdk.core.setShowPrivacyAgreement
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class InitManagerTest {

    /**
     * After privacy consent the project file in filesDir is read as is; its `project` section, with
     * its alternate key names, ends up in SDKInfo.
     */
    @Test
    fun readsProjectConfigIntoSdkInfo() = runBlocking {
        val app = ApplicationProvider.getApplicationContext<Application>()
        SharePreferenceUtils.setShowPrivacyAgreement(app, true)
        SharePreferenceUtils.setCopyAssetsToFiles(app, AppUtils.getAppVersionName(app))
        getProjectFile(app).writeText(
            """{"package_name":"p","version":"1","support":"omni_cn","plugin":[],"channel":[],
               "project":{"XgAppId":"1001","sdk_plan_id":"7","sdk_channel_name":"uc","sdk_channel_id":"42",
               "sdk_host_domain":"http://localhost/","payChannelCode":"uc_pay"}}"""
        )

        InitManager.instance.init(app)

        assertEquals("1001", SDKInfo.omniAppId)
        assertEquals("7", SDKInfo.omniPlanId)
        assertEquals("uc", SDKInfo.omniChannelName)
        assertEquals("42", SDKInfo.omniChannelId)
        assertEquals("uc_pay", SDKInfo.getValue("payChannelCode"))
        assertEquals(SupportPlatform.OMNI_CN, InitManager.instance.supportPlatform)
    }
}
