/*
 * Exposes native browser and device operations to web pages shown in a BrowserActivity, through an
 * object that a WebView can register under JS_INTERFACE_NAME. Each bridge method finds the
 * activity through a weak reference. When the activity is gone or finishing, the method returns a
 * neutral value instead: 0, an empty string, false or no action. JavascriptInterface methods run
 * on a WebView background thread, so calls that touch the UI are launched onto the main thread
 * with MainScope. The deprecated names at the end forward to their current counterparts.
 */
package com.velberia.shiyou.omnisdk.project.web

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.webkit.JavascriptInterface
import com.velberia.shiyou.omnisdk.basic.LogUtils
import com.velberia.shiyou.omnisdk.basic.NetworkUtils
import com.velberia.shiyou.omnisdk.basic.SharePreferenceUtils
import com.velberia.shiyou.omnisdk.basic.getDeviceId
import com.velberia.shiyou.omnisdk.basic.startSafeActivity
import com.velberia.shiyou.omnisdk.basic.toJson
import com.velberia.shiyou.omnisdk.basic.build.DEBUG_MODE
import com.velberia.shiyou.omnisdk.core.config.SDKInfo
import com.velberia.shiyou.omnisdk.project.interfaces.IJS
import com.velberia.shiyou.omnisdk.project.interfaces.IJSDeprecated
import com.velberia.shiyou.omnisdk.project.ui.BrowserActivity
import java.lang.ref.WeakReference
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import org.json.JSONObject

internal class JSImpl(activity: BrowserActivity) : IJS, IJSDeprecated {

    companion object {

        private const val tag = "JSImpl# "

        /**
         * Process-wide and mutable: every callNativeMethod call overwrites it with its library
         * name, so the most recent call wins across all instances.
         */
        @JvmField
        var JNI_SO_NAME: String = ""

        const val JS_INTERFACE_NAME: String = "syAndroid"

    }

    /**
     * Held weakly so that a page's bridge object does not keep a destroyed activity alive.
     */
    private val mActivityReference: WeakReference<BrowserActivity> = WeakReference(activity)

    /**
     * Returns null both when the activity has been collected and when it is finishing, so callers
     * never act on a closing screen.
     */
    private fun liveActivity(): BrowserActivity? {
        return mActivityReference.get()?.let {
            if (!it.isFinishing) it else null
        }
    }

    @JavascriptInterface
    override fun getConnectedNetworkType(): Int {
        LogUtils.d(tag, "getActiveNetworkType() called")
        // Uses the application context, and yields 0 when no live activity is available.
        return liveActivity()?.let {
            NetworkUtils.getConnectedNetworkType(it.applicationContext)
        } ?: 0
    }

    @JavascriptInterface
    override fun getDeviceInfo(): String {
        LogUtils.d(tag, "getDeviceInfo() called")
        val map = mapOf("deviceId" to SharePreferenceUtils.getDeviceId())
        return map.toJson()
    }

    @JavascriptInterface
    override fun getChannelParams(): String {
        LogUtils.d(tag, "getChannelParams() called")
        val map = mapOf("OmniAppId" to SDKInfo.omniAppId, "OmniChannelId" to SDKInfo.omniChannelId)
        return map.toJson()
    }

    @JavascriptInterface
    override fun getCpParams(): String {
        LogUtils.d(tag, "getCpParams() called")
        return liveActivity()?.getCpParams() ?: ""
    }

    @JavascriptInterface
    override fun toCopy(content: String): Boolean {
        LogUtils.d(tag, "toCopy() called, content : $content")
        return liveActivity()?.let {
            try {
                // Any failure from the clipboard service is caught and reported to the page as
                // false; a missing activity also gives false.
                val cm = it.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                cm.setPrimaryClip(ClipData.newPlainText("omni-copy", content))
                true
            } catch (e: Exception) {
                if (DEBUG_MODE) e.printStackTrace()
                false
            }
        } ?: false
    }

    @JavascriptInterface
    override fun goBack() {
        LogUtils.d(tag, "goBack() called")
        // Navigation has to run on the UI thread, so this is launched on the main dispatcher. The
        // activity is looked up again inside the coroutine, so a page closed in the meantime is
        // skipped.
        MainScope().launch { liveActivity()?.goBack() }
    }

    @JavascriptInterface
    override fun goForward() {
        LogUtils.d(tag, "goForward() called")
        MainScope().launch { liveActivity()?.goForward() }
    }

    @JavascriptInterface
    override fun refresh() {
        LogUtils.d(tag, "refresh() called")
        MainScope().launch { liveActivity()?.refresh() }
    }

    @JavascriptInterface
    override fun closeWeb() {
        LogUtils.d(tag, "closeWeb() called")
        liveActivity()?.closeWeb()
    }

    @JavascriptInterface
    override fun setOrientation(orientation: Int) {
        LogUtils.d(tag, "setOrientation(...) called, orientation : $orientation")
        MainScope().launch { liveActivity()?.setOrientation(orientation) }
    }

    @JavascriptInterface
    override fun share(shareParams: String): Boolean {
        MainScope().launch {
            LogUtils.d(tag, "share(...) called, shareParams : $shareParams")
            liveActivity()?.let {
                it.share(shareParams)
            }
        }
        // Reports true as soon as the work is queued. The page never learns whether sharing
        // succeeded or whether an activity was present.
        return true
    }

    @JavascriptInterface
    override fun callNativeMethod(libraryName: String, methodName: String, methodSignature: String, methodParam: String): String {
        LogUtils.d(tag, "callNativeMethod(...) called, [ $libraryName , $methodName , $methodSignature , $methodParam ]")
        // Written before the call, so the library name is already in the shared field when the
        // native call runs; concurrent calls can overwrite each other.
        JNI_SO_NAME = libraryName
        return try {
            OmniWebJni.call(methodName, methodSignature, methodParam)
        } catch (e: Exception) {
            LogUtils.e(tag, "exception : ${e.localizedMessage}")
            if (DEBUG_MODE) e.printStackTrace()
            ""
        } catch (e: Error) {
            LogUtils.e(tag, "error : ${e.localizedMessage}")
            if (DEBUG_MODE) e.printStackTrace()
            ""
        }
    }

    @JavascriptInterface
    override fun startActivity(strJson: String) {
        LogUtils.d(tag, "startActivity(...) called, strJson : $strJson")
        // strJson carries an intent URI under the "intent" key
        liveActivity()?.let {
            try {
                // Malformed JSON, a missing intent key or an unparsable URI throws here and is
                // only logged.
                val intent = Intent.parseUri(JSONObject(strJson).getString("intent"), 0)
                // A page may only open what a browser link could: no named component or selector.
                intent.addCategory(Intent.CATEGORY_BROWSABLE)
                intent.component = null
                intent.selector = null
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                it.startSafeActivity(intent)
                // Leaves the method on success; on failure control falls through to the log and
                // the method returns without a result.
                return
            } catch (t: Throwable) {
                LogUtils.i(tag, "startActivity failed: ${t.message}")
            }
        }
    }

    /**
     * The legacy entry points below keep older pages working by delegating to the current methods.
     */
    @JavascriptInterface
    override fun webClose() {
        closeWeb()
    }

    @JavascriptInterface
    override fun getSGAppInfo(): String {
        return getChannelParams()
    }

    @JavascriptInterface
    override fun getCpCustomParams(): String {
        return getCpParams()
    }

}
