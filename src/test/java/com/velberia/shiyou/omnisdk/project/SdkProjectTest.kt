/*
 * Boots the SDK the way a game would, then checks that its public calls reach the configured
 * plug-in and channel and that their answers come back to the game. StartApplication writes a
 * project config that names RecordingPlugin and RecordingChannel, marks the privacy terms as
 * agreed and the config as already copied, and then initializes OmniSDK. StartActivity hands its
 * onCreate to the SDK and turns the InitNotifier answer into a future that the tests wait on with
 * a timeout. The recording classes only keep what they were given. Tests therefore assert on their
 * fields, on callback futures, or on the intents Robolectric captured.
 */
package com.velberia.shiyou.omnisdk.project

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.velberia.shiyou.omnisdk.api.OmniApplication
import com.velberia.shiyou.omnisdk.api.OmniSDK
import com.velberia.shiyou.omnisdk.api.callback.AccountNotifier
import com.velberia.shiyou.omnisdk.api.callback.EmulatorCallback
import com.velberia.shiyou.omnisdk.api.callback.ExitCallback
import com.velberia.shiyou.omnisdk.api.callback.InitNotifier
import com.velberia.shiyou.omnisdk.api.callback.PayNotifier
import com.velberia.shiyou.omnisdk.api.callback.Permission2Callback
import com.velberia.shiyou.omnisdk.api.callback.ResponseCallback
import com.velberia.shiyou.omnisdk.api.entity.InitParams
import com.velberia.shiyou.omnisdk.api.entity.Order
import com.velberia.shiyou.omnisdk.api.entity.Product
import com.velberia.shiyou.omnisdk.api.entity.RoleInfo
import com.velberia.shiyou.omnisdk.api.entity.ShareImageType
import com.velberia.shiyou.omnisdk.api.entity.ShareParam
import com.velberia.shiyou.omnisdk.api.entity.ShareType
import com.velberia.shiyou.omnisdk.api.entity.SkuType
import com.velberia.shiyou.omnisdk.basic.AppUtils
import com.velberia.shiyou.omnisdk.basic.ApplicationContextProvider
import com.velberia.shiyou.omnisdk.basic.SharePreferenceUtils
import com.velberia.shiyou.omnisdk.core.bus.OmniBus
import com.velberia.shiyou.omnisdk.core.bus.entity.AccountResult
import com.velberia.shiyou.omnisdk.core.bus.entity.postAccountProjectSuccess
import com.velberia.shiyou.omnisdk.core.channel.Channel
import com.velberia.shiyou.omnisdk.core.channel.ChannelManager
import com.velberia.shiyou.omnisdk.core.config.SDKInfo
import com.velberia.shiyou.omnisdk.core.entity.User
import com.velberia.shiyou.omnisdk.core.getProjectFile
import com.velberia.shiyou.omnisdk.core.plugin.GeneralPlugin
import com.velberia.shiyou.omnisdk.core.plugin.PluginManager
import com.velberia.shiyou.omnisdk.core.setCopyAssetsToFiles
import com.velberia.shiyou.omnisdk.core.setShowPrivacyAgreement
import com.velberia.shiyou.omnisdk.project.utils.OAIdHelper
import dalvik.system.PathClassLoader
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowBuild
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit

/** The project config this test's app starts with: one plug-in and one channel, both below. */
private const val PROJECT_CONFIG = """{
  "package_name": "com.kgame.ppcr.aligames", "version": "1", "support": "OMNI_CN",
  "plugin": [{"plugin_name": "account", "is_account": false, "account_type": 0,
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
    /**
     * All three writes come before super.attachBaseContext, so the base class attaches to a
     * returning player with this config. The base!! call fails at once on a null context.
     */
    override fun attachBaseContext(base: Context?) {
        SharePreferenceUtils.setShowPrivacyAgreement(base!!, true)
        getProjectFile(base).writeText(PROJECT_CONFIG)
        // Stores the current version name, the same value AppUtils reports, so the config written
        // above counts as already copied for this version.
        SharePreferenceUtils.setCopyAssetsToFiles(base, AppUtils.getAppVersionName(base))
        super.attachBaseContext(base)
        // Runs after attach. The first test reads these two values back from SDKInfo as the core
        // InitParams entity.
        OmniSDK.instance.initialize(InitParams(true, "Test"))
    }
}

/** The game's Activity: sets its InitNotifier, then hands its creation to the SDK. */
class StartActivity : Activity() {
    /**
     * The notifier is set before OmniSDK.onCreate, so an init answer given during that call
     * already finds it.
     */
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

    /**
     * Completes once, with "success" or with "failure: " and the message. Tests call get with a
     * timeout, so a missing answer ends in a TimeoutException instead of a hang.
     */
    val initResult = CompletableFuture<String>()
    val startThreads = mutableListOf<Thread>()

    /**
     * Records the thread of every activity start, then starts the activity as usual.
     */
    override fun startActivity(intent: Intent?, options: Bundle?) {
        startThreads.add(Thread.currentThread())
        super.startActivity(intent, options)
    }
}

/**
 * Loaded under the config's plugin_name "account" and keeps the base context and activity it was
 * handed.
 */
class RecordingPlugin : GeneralPlugin() {
    var attachedBase: Context? = null
    var createdIn: Activity? = null

    override fun onApplicationAttachBaseContext(base: Context?) {
        attachedBase = base
    }

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        createdIn = activity
    }

    /**
     * getValue throws if accountType is absent. The login test sends loginType 3 and later expects
     * type 3 in getUserInfo, so the value arrives here under that key. The user is posted on
     * OmniBus as a login success.
     */
    override fun login(activity: Activity, loginParam: Map<String, String>) {
        val user = User(authUserId = "u1", cpUid = "cp1", type = loginParam.getValue("accountType").toInt(),
            supportLoginType = "", providerAccountInfos = "")
        OmniBus.postAccountProjectSuccess(AccountResult.Type.LOGIN, user)
    }

    override fun isSupported(functionName: String) = false
}

/** Keeps the base channel's init, which reports success at once. */
class RecordingChannel : Channel() {
    var createdIn: Activity? = null
    var enteredRoleId: String? = null
    var userInfoSet: String? = null

    override fun onEnterGame(roleInfo: com.velberia.shiyou.omnisdk.core.entity.RoleInfo) {
        enteredRoleId = roleInfo.roleId
    }

    /**
     * Only setUserInfo passes. So invokeMethod("setUserInfo", ...) reaches the method below, while
     * isMethodSupported("logoutAll") stays false.
     */
    override fun isMethodSupported(methodName: String) = methodName == "setUserInfo"

    fun setUserInfo(userId: String) {
        userInfoSet = userId
    }

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        createdIn = activity
        // Calls super after recording, so the base channel's init still runs and answers.
        super.onCreate(activity, savedInstanceState)
    }

    override fun isSupported(functionName: String) = false
}

@RunWith(RobolectricTestRunner::class)
@Config(application = StartApplication::class)
class SdkProjectTest {

    /** The game's activity starts; the system has started the manifest's content providers. */
    private fun startGame(): StartActivity {
        // Does by hand what the system does at process start: it creates the provider the SDK
        // takes its application context from, before any activity exists.
        Robolectric.setupContentProvider(ApplicationContextProvider::class.java)
        // setup runs the activity through create, start and resume, so OmniSDK.onCreate has run by
        // the time this returns.
        return Robolectric.buildActivity(StartActivity::class.java).setup().get()
    }

    @Test
    fun startLoadsPluginAndChannelFromConfigAndInitResultReachesTheGame() {
        // Both were loaded during application start, before any activity, from the config's plugin
        // and channel entries. The casts fail if another class was loaded.
        val plugin = PluginManager.instance.getPlugin("account") as RecordingPlugin
        val channel = ChannelManager.instance.channel as RecordingChannel
        assertTrue(plugin.attachedBase != null)
        // The api InitParams passed to initialize must arrive as an equal core InitParams.
        assertEquals(com.velberia.shiyou.omnisdk.core.entity.InitParams(true, "Test"), SDKInfo.initParams)
        assertEquals("recording", SDKInfo.omniChannelName)

        val activity = startGame()

        assertEquals("success", activity.initResult.get(10, TimeUnit.SECONDS))
        // The same activity instance must be handed to the plug-in and to the channel.
        assertSame(activity, plugin.createdIn)
        assertSame(activity, channel.createdIn)
    }

    @Test
    fun loginResultReachesTheGameAndUserInfo() {
        val activity = startGame()
        // Waits for the init answer, so login runs on a started SDK.
        activity.initResult.get(10, TimeUnit.SECONDS)
        val result = CompletableFuture<String>()
        OmniSDK.instance.setAccountNotifier(object : AccountNotifier {
            override fun onLoginSuccess() { result.complete("login") }
            override fun onLogoutSuccess() {}
            override fun onBindSuccess() {}
            override fun onSwitchSuccess() {}
            // The failure path also completes the future, so a failed login shows its code in the
            // assertion message instead of as a timeout.
            override fun onFailure(type: AccountNotifier.Type?, sdkFailureResult: Pair<Int, String>?, channelFailureResult: Pair<Int, String>?) {
                result.complete("failure $sdkFailureResult")
            }
            override fun onKickedOut(forceLogout: Boolean) {}
        })

        OmniSDK.instance.login(activity, mapOf("loginType" to "3"))

        assertEquals("login", result.get(10, TimeUnit.SECONDS))
        // uid comes from the user's authUserId "u1", and type comes from the login's 3.
        val userInfo = JSONObject(OmniSDK.instance.getUserInfo()!!)
        assertEquals("u1", userInfo.getString("uid"))
        assertEquals(3, userInfo.getInt("type"))
    }

    /** The ID library's file is found but does not load here (another architecture). */
    @Test
    fun aFoundOaidLibraryThatDoesNotLoadLeavesTheStartGoing() {
        // A ContextWrapper whose class loader has an empty path and a null parent. findLibrary
        // returns a lib<name>.so path for any name, so the library is always reported as found.
        // The test makes no assertion and passes only if loadSecurityLibrary returns without
        // throwing.
        val context = object : ContextWrapper(ApplicationProvider.getApplicationContext()) {
            override fun getClassLoader() = object : PathClassLoader("", null) {
                override fun findLibrary(name: String) = "/data/app/lib/lib$name.so"
            }
        }
        OAIdHelper.loadSecurityLibrary(context)
    }

    @Test
    fun payRefusedForIncompleteProductReachesTheGameAsFailure() {
        val activity = startGame()
        val result = CompletableFuture<Pair<Int, String>>()
        OmniSDK.instance.setPayNotifier(object : PayNotifier {
            override fun onSuccess(sdkCodeMsg: Pair<Int, String>, order: Order) { result.complete(sdkCodeMsg) }
            override fun onCancel() {}
            override fun onFailure(sdkCodeMsg: Pair<Int, String>, channelCodeMsg: Pair<Int, String>?, order: Order) {
                result.complete(sdkCodeMsg)
            }
        })

        // Several of the product's string fields are empty. Both notifier paths complete the
        // future, so only the SDK code is compared, whichever path the answer takes.
        OmniSDK.instance.pay(activity, Product(SkuType.INAPP, "", "gem", "", 6.0, 6.0, "CNY", "s1", "r1", "t1", "", ""))

        assertEquals(200011, result.get(10, TimeUnit.SECONDS).first)
    }

    @Test
    fun exitLeavesTheUiToAGameWithItsOwnOrAsksAndTellsTheGameToClose() {
        val activity = startGame()
        val answers = mutableListOf<Boolean>()
        val callback = object : ExitCallback {
            override fun onExit(showExitUi: Boolean) { answers.add(showExitUi) }
        }

        // First call: the callback gets true at once, with no dialog. Second call: the SDK shows
        // an alert, and false is added only after the positive button is clicked and the main
        // looper is drained of posted work. The list must therefore read true, then false.
        OmniSDK.instance.onExit(activity, callback, true)
        OmniSDK.instance.onExit(activity, callback, false)
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf(true, false), answers)
    }

    @Test
    fun emulatorCheckCountsSignsAgainstTheThreshold() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        val found = mutableListOf<String>()
        val callback = object : EmulatorCallback {
            override fun onEmulator(emulatorInfo: String) { found.add(emulatorInfo) }
        }
        // Robolectric's device has no light sensor and no flash: two signs.
        assertFalse(OmniSDK.instance.checkIsEmulator(context, callback, 3))

        // A fingerprint starting with generic is the third sign. With the threshold at 3, the
        // second check reports an emulator and passes one description to the callback. The first
        // check passed none, so the list holds one entry.
        ShadowBuild.setFingerprint("generic/sdk_phone/generic:14/test-keys")

        assertTrue(OmniSDK.instance.checkIsEmulator(context, callback, 3))
        assertEquals(1, found.size)
        assertTrue(found[0].contains("fingerprint=generic"))
    }

    @Test
    fun roleDataAndChannelMethodsReachTheChannel() {
        // No activity is started here. The channel from application start receives both calls.
        val channel = ChannelManager.instance.channel as RecordingChannel
        // The second field is the role id, which is what onEnterGame records as role7.
        val role = RoleInfo("u1", "role7", "hero", "10", "s1", "server", "", "", "", "", "", "", "", "", "", "", "", "")

        OmniSDK.instance.onEnterGame(role)
        OmniSDK.instance.invokeMethod("setUserInfo", "u9")

        assertEquals("role7", channel.enteredRoleId)
        assertEquals("u9", channel.userInfoSet)
        assertFalse(OmniSDK.instance.isMethodSupported("logoutAll"))
    }

    @Test
    fun permissionRequestAnswersTheGameWithTheGrantedState() {
        val activity = startGame()
        // The permission is granted before the request, so the SDK answers at once with no screen.
        // single() fails unless exactly one answer was given synchronously.
        shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA)
        val results = mutableListOf<String>()
        OmniSDK.instance.registerPermissionsCallback(object : Permission2Callback {
            override fun onResult(jsonString: String) { results.add(jsonString) }
        })

        OmniSDK.instance.requestPermissions(activity, """{"permissions":[{"group":["android.permission.CAMERA"]}]}""")

        val result = JSONObject(results.single())
        assertTrue(result.getBoolean("allGranted"))
        assertEquals("android.permission.CAMERA", result.getJSONArray("grantedList").getString(0))
        // 0 is the ordinal of PermissionStatus.Granted, the value SdkScreensTest compares against.
        assertEquals(0, OmniSDK.instance.getPermissionGrantedStatus(activity, Manifest.permission.CAMERA))
    }

    @Test
    fun shareOpensTheSystemShareOrTheEntryScreenForSeveralPlatforms() {
        val activity = startGame()
        val shared = CompletableFuture<String>()
        val callback = object : ResponseCallback {
            override fun onSuccess() { shared.complete("success") }
            override fun onFailure(responseCode: Pair<Int, String>) { shared.complete("failure $responseCode") }
        }
        val param = ShareParam(ShareType.LINK, "title", "Play now", "https://game.example/", ShareImageType.NO, "")

        // A single platform, system, opens the system share directly. EXTRA_TEXT is the content
        // and the link joined by '#'.
        OmniSDK.instance.share(activity, "system", param, callback)

        assertEquals("success", shared.get(10, TimeUnit.SECONDS))
        val sent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, sent.action)
        assertEquals("Play now#https://game.example/", sent.getStringExtra(Intent.EXTRA_TEXT))

        // With more than one platform name, the SDK opens its entry screen for the player to
        // choose.
        OmniSDK.instance.share(activity, "system,weixin", param, callback)

        assertEquals(
            "com.velberia.shiyou.omnisdk.project.ui.OmniShareEntryActivity",
            shadowOf(activity).nextStartedActivity.component?.className
        )
    }
}
