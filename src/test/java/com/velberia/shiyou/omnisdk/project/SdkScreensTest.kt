/*
 * Opens the SDK's own activities and dialogs from the game's activity and drives them as a player
 * would, then checks what comes back to the game. Each test starts the app through
 * StartApplication's config and waits for the init answer in startGame. It then takes the Intent
 * the SDK started from shadowOf(...).nextStartedActivity and builds that activity with Robolectric
 * from the same Intent, so the screen gets the extras the SDK put there. Work that the screens
 * post to the main looper runs only when idle() drains it. One test puts AdChannel in place of the
 * configured channel and puts the original back in a finally block.
 */
package com.velberia.shiyou.omnisdk.project

import android.Manifest
import android.app.Application
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import android.os.Looper
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.velberia.shiyou.omnisdk.api.OmniSDK
import com.velberia.shiyou.omnisdk.api.callback.AdLoadCallback
import com.velberia.shiyou.omnisdk.api.callback.Permission2Callback
import com.velberia.shiyou.omnisdk.api.entity.RoleInfo
import com.velberia.shiyou.omnisdk.core.channel.ChannelManager
import com.velberia.shiyou.omnisdk.api.callback.ResponseCallback
import com.velberia.shiyou.omnisdk.api.callback.ResultCallback
import com.velberia.shiyou.omnisdk.core.config.OmniResponseCode
import com.velberia.shiyou.omnisdk.api.entity.PermissionResultModel
import com.velberia.shiyou.omnisdk.api.entity.ShareImageType
import com.velberia.shiyou.omnisdk.api.entity.ShareParam
import com.velberia.shiyou.omnisdk.api.entity.ShareType
import com.velberia.shiyou.omnisdk.basic.ApplicationContextProvider
import com.velberia.shiyou.omnisdk.core.permission.PermissionStatus
import com.velberia.shiyou.omnisdk.core.permission.ui.PermissionActivity
import com.velberia.shiyou.omnisdk.core.permission.ui.RationaleDialog
import com.velberia.shiyou.omnisdk.project.interfaces.IJS
import com.velberia.shiyou.omnisdk.project.ui.BrowserActivity
import com.velberia.shiyou.omnisdk.project.ui.OmniShareEntryActivity
import com.velberia.shiyou.omnisdk.project.web.WebViewClientImpl
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit

/** A channel with its own ads, score dialog and data reporting, answering at once. */
class AdChannel : com.velberia.shiyou.omnisdk.core.channel.Channel() {
    /**
     * Answers every call synchronously and records a line for each one. The ad test compares those
     * lines in order.
     */
    override fun isSupported(functionName: String) = false
    val calls = mutableListOf<String>()
    override fun loadReward(context: android.content.Context, adId: String,
                            callback: com.velberia.shiyou.omnisdk.core.callback.inner.AdLoadCallback) {
        calls.add("loadReward $adId")
        callback.onLoadSucceed(adId, "channel")
    }
    /**
     * Turns ready as soon as anything has been recorded, so it is false before loadReward and true
     * after it.
     */
    override fun isRewardReady(vararg objects: Any?) = calls.isNotEmpty()
    override fun showScoreDialog(context: android.content.Context,
                                 callback: com.velberia.shiyou.omnisdk.core.callback.inner.ResponseCallback) {
        calls.add("score")
        callback.onSuccess()
    }
    override fun dataConsumeEvent(roleInfo: com.velberia.shiyou.omnisdk.core.entity.RoleInfo, consumeNum: Int) {
        calls.add("consume ${roleInfo.roleId} $consumeNum")
    }
}

/** The SDK's own screens, opened from the game's activity after the SDK's start (StartApplication). */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartApplication::class, instrumentedPackages = ["com.velberia.shiyou.omnisdk.project.screens"])
class SdkScreensTest {

    private fun startGame(): StartActivity {
        Robolectric.setupContentProvider(ApplicationContextProvider::class.java)
        // The init result is ignored, but get throws after 10 seconds if init never answers, which
        // fails the test before any screen is opened.
        return Robolectric.buildActivity(StartActivity::class.java).setup().get().also {
            it.initResult.get(10, TimeUnit.SECONDS)
        }
    }

    /**
     * Runs everything posted to the main looper so far, including answers the screens hand back.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun permissionRequestAsksWithRationaleAndAnswersGrantedAndDeniedAsJson() {
        val activity = startGame()
        val answer = CompletableFuture<String>()
        OmniSDK.instance.registerPermissionsCallback(object : Permission2Callback {
            override fun onResult(jsonString: String) { answer.complete(jsonString) }
        })
        val dialog = """{"title": "Camera and microphone", "rationale": "For photos and voice chat", "ok": "OK", "cancel": "No"}"""

        // showDialog is on and each group has its own applyDialog, so PermissionActivity first
        // shows a rationale. Nothing is granted yet, so the SDK has to open that activity rather
        // than answer directly.
        OmniSDK.instance.requestPermissions(activity, """{"showDialog": true, "permissions": [
            {"group": ["${Manifest.permission.CAMERA}"], "applyDialog": $dialog},
            {"group": ["${Manifest.permission.RECORD_AUDIO}"], "applyDialog": $dialog}]}""")
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(PermissionActivity::class.java.name, started.component!!.className)
        val permissionActivity = Robolectric.buildActivity(PermissionActivity::class.java, started).setup().get()
        val rationale = ShadowDialog.getLatestDialog() as RationaleDialog
        assertTrue(rationale.isShowing)
        // Only after the positive button are both permissions requested, together in a single
        // request and in group order.
        rationale.positiveButton.performClick()
        val request = shadowOf(permissionActivity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO), request.requestedPermissions.toList())
        // The result array alone does not change what the system reports. Granting CAMERA here
        // makes the status check at the end agree with the array.
        shadowOf(ApplicationProvider.getApplicationContext<Application>()).grantPermissions(Manifest.permission.CAMERA)
        permissionActivity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED))
        idle()

        // The answer is JSON for the whole PermissionResultModel: not all granted, RECORD_AUDIO in
        // one list and CAMERA in the other. The activity finishes after answering.
        val result = Gson().fromJson(answer.get(10, TimeUnit.SECONDS), PermissionResultModel::class.java)
        assertEquals(PermissionResultModel(false, listOf(Manifest.permission.RECORD_AUDIO), listOf(Manifest.permission.CAMERA)), result)
        assertTrue(permissionActivity.isFinishing)
        assertEquals(PermissionStatus.Granted.ordinal, OmniSDK.instance.getPermissionGrantedStatus(activity, Manifest.permission.CAMERA))
        assertFalse(PermissionStatus.Granted.ordinal == OmniSDK.instance.getPermissionGrantedStatus(activity, Manifest.permission.RECORD_AUDIO))
    }

    @Test
    fun browserOpensThePageWithItsParamsAndTheJsBridgeAnswers() {
        val activity = startGame()
        // orientation 1 in these params must give SCREEN_ORIENTATION_LANDSCAPE. title sets the top
        // bar text, and game_ext comes back from getCpParams unchanged.
        OmniSDK.instance.openBrowserActivity(activity, "http://127.0.0.1:9/event.html",
            """{"default_browser": false, "layout": 1, "orientation": 1, "title": "Event", "show_close": true, "game_ext": "server=s1"}""")
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(BrowserActivity::class.java.name, started.component!!.className)

        val browser = Robolectric.buildActivity(BrowserActivity::class.java, started).setup().get()
        // Lets the screen's posted work, such as the page load, run before it is inspected.
        idle()

        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, browser.requestedOrientation)
        assertEquals("Event", browser.findViewById<android.widget.TextView>(R.id.omni_browser_webview_activity_top_title_tv).text)
        val webView = browser.findViewById<WebView>(R.id.omni_browser_webview_activity_webview)
        val shadowWebView = shadowOf(webView)
        assertEquals("http://127.0.0.1:9/event.html", shadowWebView.lastLoadedUrl)
        assertTrue(shadowWebView.webViewClient is WebViewClientImpl)
        // An sms: link leaves the WebView for the messaging app.
        val sms = object : WebResourceRequest {
            override fun getUrl() = Uri.parse("sms:10086")
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = true
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        // true means the WebView does not load the link. The resulting ACTION_SENDTO is started
        // from the application context, not from the browser activity.
        assertTrue(shadowWebView.webViewClient.shouldOverrideUrlLoading(webView, sms))
        assertEquals(Intent.ACTION_SENDTO, shadowOf(ApplicationProvider.getApplicationContext<Application>()).nextStartedActivity.action)

        // The page's calls on syAndroid, as the WebView makes them.
        val js = shadowWebView.getJavascriptInterface("syAndroid") as IJS
        assertEquals("server=s1", js.getCpParams())
        // OmniAppId equals the config's sdk_app_id.
        assertEquals("1001", org.json.JSONObject(js.getChannelParams()).getString("OmniAppId"))
        assertTrue(js.toCopy("code-42"))
        // The page sees every bridge method, and its app link opens as a browser link would.
        assertTrue(IJS::class.java.methods.all { js.javaClass.getMethod(it.name, *it.parameterTypes).isAnnotationPresent(JavascriptInterface::class.java) })
        js.startActivity("""{"intent": "intent://open#Intent;scheme=weixin;package=com.tencent.mm;end"}""")
        val app = shadowOf(browser).nextStartedActivity
        assertEquals("weixin://open" to "com.tencent.mm", app.dataString to app.`package`)
        assertTrue(app.hasCategory(Intent.CATEGORY_BROWSABLE))
        // Leaving a fullscreen video gives the page its landscape back.
        shadowWebView.webChromeClient.onShowCustomView(View(browser), null)
        shadowWebView.webChromeClient.onHideCustomView()
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, browser.requestedOrientation)
        // The page closing itself finishes the activity.
        js.closeWeb()
        assertTrue(browser.isFinishing)
    }

    @Test
    fun shareListsTheOptionsAndThePickedSystemShareSendsTheFileThroughTheProvider() {
        val activity = startGame()
        // A small file in filesDir, the directory the provider's omni_files path covers.
        val image = File(activity.filesDir, "shot.png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        val result = CompletableFuture<String>()

        OmniSDK.instance.share(activity, "wechat,system",
            ShareParam(ShareType.IMAGE, "Title", "Come play", "", ShareImageType.LOCAL, image.path),
            object : ResponseCallback {
                override fun onSuccess() { result.complete("success") }
                override fun onFailure(responseCode: Pair<Int, String>) { result.complete("failure $responseCode") }
            })
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(OmniShareEntryActivity::class.java.name, started.component!!.className)
        val entry = Robolectric.buildActivity(OmniShareEntryActivity::class.java, started).setup().get()
        val options = entry.findViewById<RecyclerView>(R.id.omni_share_entry_activity_option_recycler_view)
        // Robolectric performs no layout by itself, and a RecyclerView binds no view holders until
        // it is laid out. Without these two calls, findViewHolderForAdapterPosition would return
        // null.
        options.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.AT_MOST))
        options.layout(0, 0, 1080, 600)
        // One row per platform, in the order given, so position 1 is the system share.
        assertEquals(2, options.adapter!!.itemCount)
        val system = options.findViewHolderForAdapterPosition(1)!!.itemView
        assertEquals(activity.getString(R.string.omni_share_with_system_text), system.findViewById<android.widget.TextView>(R.id.omni_share_option_item_layout_share_tv).text.toString())

        // Only the screen holds the game's callback (through OmniSDK.share's wrapper) until it answers.
        System.gc()
        // The click goes on the icon view, not the whole row.
        system.findViewById<View>(R.id.omni_share_option_item_layout_share_iv).performClick()

        assertEquals("success", result.get(10, TimeUnit.SECONDS))
        assertTrue(entry.isFinishing)
        val send = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, send.action)
        // The file goes out as a content URI: authority packageName plus ".omnisdk.FILE_PROVIDER",
        // the omni_files path, then the file name. It is not sent as a file path.
        assertEquals("content://${activity.packageName}.omnisdk.FILE_PROVIDER/omni_files/shot.png",
            send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM).toString())
    }

    @Test
    fun socialCallsWithoutTheirPlugInAnswerNotSupportedAndSdkCallsAnswerFromTheStart() {
        val activity = startGame()
        val answers = mutableListOf<Pair<Int, String>>()
        val callback = object : ResultCallback {
            override fun onSuccess(resultJson: String) {}
            override fun onFailure(responseCode: Pair<Int, String>) { answers.add(responseCode) }
        }

        // No plug-in in the config serves this platform. All three calls answer methodNoSupport
        // before returning, so the list is complete straight after them.
        OmniSDK.instance.getSocialInfo(activity, "facebook", callback)
        OmniSDK.instance.getFriendInfo(activity, "facebook", callback)
        OmniSDK.instance.invite(activity, "facebook", "{}", callback)
        // Starts the system's app details screen for this package, with data
        // package:<packageName>.
        OmniSDK.instance.openApplicationDetailsSettings(activity)

        assertEquals(List(3) { OmniResponseCode.methodNoSupport }, answers)
        val settings = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        assertEquals("package:${activity.packageName}", settings.dataString)
        // Read back from the config's sdk_app_id.
        assertEquals("1001", OmniSDK.instance.getAppId())
        // The test channel offers no login of its own, so the SDK's account screens do all three.
        assertEquals(listOf(3, 3, 3), listOf(OmniSDK.instance.getAccountMode(activity),
            OmniSDK.instance.getSwitchAccountMode(activity), OmniSDK.instance.getBindAccountMode(activity)))
    }

    @Test
    fun adScoreAndDataCallsReachTheChannelAndItsAnswersReachTheGame() {
        val activity = startGame()
        // The entry the configured channel was loaded from. The !! fails if none was loaded.
        val entity = ChannelManager.instance.model!!
        // Loading a copy that differs only in class_name replaces the channel instance that the
        // next line reads.
        ChannelManager.instance.load(listOf(entity.copy(class_name = AdChannel::class.java.name)))
        val channel = ChannelManager.instance.channel as AdChannel
        val answers = mutableListOf<String>()
        try {
            assertFalse(OmniSDK.instance.isRewardAdReady())
            OmniSDK.instance.loadRewardAd(activity, "ad1", object : AdLoadCallback {
                override fun onLoadSucceed(adId: String, adSource: String) { answers.add("$adId from $adSource") }
                override fun onLoadFailed(adId: String, responseCode: Pair<Int, String>) { answers.add("failed") }
            })
            assertTrue(OmniSDK.instance.isRewardAdReady())
            OmniSDK.instance.showScoreDialog(activity, object : ResponseCallback {
                override fun onSuccess() { answers.add("scored") }
                override fun onFailure(responseCode: Pair<Int, String>) { answers.add("failed") }
            })
            OmniSDK.instance.dataConsumeEvent(RoleInfo("u1", "role7", "hero", "10", "s1", "server",
                "", "", "", "", "", "", "", "", "", "", "", ""), 30)
        } finally {
            // Reloads the original entry even when an assertion fails, so the recording channel is
            // back in place afterwards.
            ChannelManager.instance.load(listOf(entity))
        }

        // The channel got the three calls in order. The consume line shows the role id role7 and
        // the count 30 as passed.
        assertEquals(listOf("loadReward ad1", "score", "consume role7 30"), channel.calls)
        // The score answer follows the ad answer, and "channel" is the ad source AdChannel
        // reported.
        assertEquals(listOf("ad1 from channel", "scored"), answers)
    }
}
