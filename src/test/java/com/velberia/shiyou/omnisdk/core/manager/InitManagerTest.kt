/*
 * Runs InitManager's startup inside a Robolectric Application. Each init test first stores privacy
 * consent and a copy-assets version marker in shared preferences, then writes a project file into
 * filesDir, and only then calls init. The stored marker decides whether init reads the file as
 * written or replaces it with the shipped asset. The last test drives UserAgentInterceptor through
 * a reflective Chain proxy and counts how many times the request goes out.
 */
package com.velberia.shiyou.omnisdk.core.manager

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.velberia.shiyou.omnisdk.basic.AppUtils
import com.velberia.shiyou.omnisdk.basic.ApplicationContextProvider
import com.velberia.shiyou.omnisdk.basic.SharePreferenceUtils
import com.velberia.shiyou.omnisdk.core.config.SDKInfo
import com.velberia.shiyou.omnisdk.core.entity.SupportPlatform
import com.velberia.shiyou.omnisdk.core.getProjectFile
import com.velberia.shiyou.omnisdk.core.setCopyAssetsToFiles
import com.velberia.shiyou.omnisdk.core.service.UserAgentInterceptor
import com.velberia.shiyou.omnisdk.core.setShowPrivacyAgreement
import kotlinx.coroutines.runBlocking
import okhttp3.Interceptor
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.io.IOException
import java.lang.reflect.Proxy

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
        // Storing the app's own version name as the copied version marks the assets as already
        // copied. Init therefore keeps the file written next instead of overwriting it; the second
        // test stores an older version to get the opposite.
        SharePreferenceUtils.setCopyAssetsToFiles(app, AppUtils.getAppVersionName(app))
        getProjectFile(app).writeText(
            """{"package_name":"p","version":"1","support":"omni_cn","plugin":[],"channel":[],
               "project":{"XgAppId":"1001","sdk_plan_id":"7","sdk_channel_name":"uc","sdk_channel_id":"42",
               "sdk_host_domain":"http://localhost/","payChannelCode":"uc_pay","sdk_empty":""}}"""
        )

        InitManager.instance.init(app)

        assertEquals("1001", SDKInfo.omniAppId)
        assertEquals("7", SDKInfo.omniPlanId)
        assertEquals("uc", SDKInfo.omniChannelName)
        assertEquals("42", SDKInfo.omniChannelId)
        assertEquals("uc_pay", SDKInfo.getValue("payChannelCode"))
        assertEquals(SupportPlatform.OMNI_CN, InitManager.instance.supportPlatform)
        // An empty value counts as none: the alternate, else the caller's default, is taken.
        assertEquals("7", SDKInfo.getValue("sdk_empty", "d", "sdk_plan_id"))
        // sdk_none is absent and its alternate sdk_empty is empty, so neither counts and the
        // default comes back.
        assertEquals("d", SDKInfo.getValue("sdk_none", "d", "sdk_empty"))
    }

    /** An app updated from 2.9.0 to the manifest's 2.14.1 copies the shipped config over the stored one. */
    @Test
    fun anUpdatedAppCopiesTheShippedConfig() = runBlocking {
        val app = ApplicationProvider.getApplicationContext<Application>()
        SharePreferenceUtils.setShowPrivacyAgreement(app, true)
        // A marker older than the app's version makes init treat the stored project file as out of
        // date.
        SharePreferenceUtils.setCopyAssetsToFiles(app, "2.9.0")
        getProjectFile(app).writeText("""{"support":"omni_cn","plugin":[],"channel":[],"project":{}}""")

        InitManager.instance.init(app)

        // The whole stored text must equal the asset's text, so a merge or a partial copy would
        // fail here.
        assertEquals(app.assets.open("shiyou/project_config.json").reader().readText(), getProjectFile(app).readText())
    }

    /** A request whose call fails on the network is not sent a second time. */
    @Test
    fun userAgentInterceptorSendsAFailingRequestOnce() {
        Robolectric.setupContentProvider(ApplicationContextProvider::class.java) // as the app's start does
        var sent = 0
        // The proxy answers request() with a fixed GET and throws from every other method, proceed
        // included. Its message carries the running count, so sent counts each attempt to send.
        val chain = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(Interceptor.Chain::class.java)) { _, method, _ ->
            if (method.name == "request") Request.Builder().url("http://localhost/").build() else throw IOException("reset ${++sent}")
        } as Interceptor.Chain

        assertThrows(IOException::class.java) { UserAgentInterceptor().intercept(chain) }
        // Exactly one attempt: if intercept retried, sent would reach 2 or more before the
        // exception escaped.
        assertEquals(1, sent)
    }
}
