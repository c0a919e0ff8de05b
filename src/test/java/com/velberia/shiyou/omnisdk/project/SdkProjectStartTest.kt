package com.velberia.shiyou.omnisdk.project

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.velberia.shiyou.omnisdk.api.OmniApplication
import com.velberia.shiyou.omnisdk.api.OmniSDK
import com.velberia.shiyou.omnisdk.api.callback.InitNotifier
import com.velberia.shiyou.omnisdk.api.entity.InitParams
import com.velberia.shiyou.omnisdk.basic.AppUtils
import com.velberia.shiyou.omnisdk.basic.ApplicationContextProvider
import com.velberia.shiyou.omnisdk.basic.SharePreferenceUtils
import com.velberia.shiyou.omnisdk.core.channel.Channel
import com.velberia.shiyou.omnisdk.core.channel.ChannelManager
import com.velberia.shiyou.omnisdk.core.config.SDKInfo
import com.velberia.shiyou.omnisdk.core.getProjectFile
import com.velberia.shiyou.omnisdk.core.plugin.GeneralPlugin
import com.velberia.shiyou.omnisdk.core.plugin.PluginManager
import com.velberia.shiyou.omnisdk.core.setCopyAssetsToFiles
import com.velberia.shiyou.omnisdk.core.setShowPrivacyAgreement
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit

/** The project config this test's app starts with: one plug-in and one channel, both below. */
private const val PROJECT_CONFIG = """{
  "package_name": "com.kgame.ppcr.aligames", "version": "1", "support": "OMNI_CN",
  "plugin": [{"plugin_name": "recording", "is_account": false, "account_type": 0,
    "class_name": "com.velberia.shiyou.omnisdk.project.RecordingPlugin",
    "description": "", "artifactId": "", "version": "1"}],
  "channel": [{"channel_name": "recording",
    "class_name": "com.velberia.shiyou.omnisdk.project.RecordingChannel",
    "description": "", "artifactId": "", "version": "1"}],
  "project": {"sdk_app_id": "1001", "sdk_channel_name": "recording", "sdk_channel_id": "7",
    "sdk_host_domain": "http://localhost:9/", "sdk_privacy_api": ""}
}"""

/**
 * Starts the SDK as the game's Application does, from the config above: a returning player who
 * agreed to the privacy terms, so the config copied earlier is the one read.
 */
class StartApplication : OmniApplication() {
    override fun attachBaseContext(base: Context?) {
        SharePreferenceUtils.setShowPrivacyAgreement(base!!, true)
        getProjectFile(base).writeText(PROJECT_CONFIG)
        SharePreferenceUtils.setCopyAssetsToFiles(base, AppUtils.getAppVersionName(base))
        super.attachBaseContext(base)
        OmniSDK.instance.initialize(InitParams(true, "Test"))
    }
}

/** The game's Activity: sets its InitNotifier, then hands its creation to the SDK. */
class StartActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        OmniSDK.instance.setInitNotifier(object : InitNotifier {
            override fun onSuccess() {
                initResult.complete("success")
            }

            override fun onFailure(message: String) {
                initResult.complete("failure: $message")
            }
        })
        OmniSDK.instance.onCreate(this, savedInstanceState)
    }

    companion object {
        val initResult = CompletableFuture<String>()
    }
}

class RecordingPlugin : GeneralPlugin() {
    var attachedBase: Context? = null
    var createdIn: Activity? = null

    override fun onApplicationAttachBaseContext(base: Context?) {
        attachedBase = base
    }

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        createdIn = activity
    }

    override fun isSupported(functionName: String) = false
}

/** Keeps the base channel's init, which reports success at once. */
class RecordingChannel : Channel() {
    var createdIn: Activity? = null

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        createdIn = activity
        super.onCreate(activity, savedInstanceState)
    }

    override fun isSupported(functionName: String) = false
}

@RunWith(RobolectricTestRunner::class)
@Config(application = StartApplication::class)
class SdkProjectStartTest {

    @Test
    fun startLoadsPluginAndChannelFromConfigAndInitResultReachesTheGame() {
        val plugin = PluginManager.instance.getPlugin("recording") as RecordingPlugin
        val channel = ChannelManager.instance.channel as RecordingChannel
        assertTrue(plugin.attachedBase != null)
        assertEquals(com.velberia.shiyou.omnisdk.core.entity.InitParams(true, "Test"), SDKInfo.initParams)
        assertEquals("recording", SDKInfo.omniChannelName)

        // The system starts the manifest's content providers before any activity.
        Robolectric.setupContentProvider(ApplicationContextProvider::class.java)
        val activity = Robolectric.buildActivity(StartActivity::class.java).setup().get()

        assertEquals("success", StartActivity.initResult.get(10, TimeUnit.SECONDS))
        assertSame(activity, plugin.createdIn)
        assertSame(activity, channel.createdIn)
    }
}
