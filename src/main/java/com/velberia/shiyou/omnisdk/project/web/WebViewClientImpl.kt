/*
 * Extends the androidx compat WebView client to handle Safe Browsing hits, renderer loss, cookie
 * injection and sms: links for the WebView it is built with. Cookies for a URL are injected both
 * when a navigation is intercepted and again when the page starts loading.
 * shouldOverrideUrlLoading then asks handleUri whether to take the link over. context is used to
 * launch intents, and webView is compared against the view whose renderer died.
 */
package com.velberia.shiyou.omnisdk.project.web

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.util.Log
import android.view.ViewGroup
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import androidx.webkit.SafeBrowsingResponseCompat
import androidx.webkit.WebViewClientCompat
import androidx.webkit.WebViewFeature
import com.velberia.shiyou.omnisdk.basic.PlatformUtils
import com.velberia.shiyou.omnisdk.basic.showLongToast
import com.velberia.shiyou.omnisdk.basic.startSafeActivity
import com.velberia.shiyou.omnisdk.basic.build.DEBUG_MODE
import com.velberia.shiyou.omnisdk.project.utils.CookieUtils

open class WebViewClientImpl(
    val context: Context,
    val webView: WebView,
) : WebViewClientCompat() {
    /**
     * Every debug log line uses "OmniSDK=> " followed by this tag.
     */
    private val tag = "WebViewClientImpl# "

    override fun onSafeBrowsingHit(
        view: WebView,
        request: WebResourceRequest,
        threatType: Int,
        callback: SafeBrowsingResponseCompat
    ) {
        // The callback takes one answer: backToSafety when the device supports it; otherwise the
        // base handler answers.
        if (WebViewFeature.isFeatureSupported(WebViewFeature.SAFE_BROWSING_RESPONSE_BACK_TO_SAFETY)) {
            // The true argument is passed as the report flag of backToSafety.
            callback.backToSafety(true)
            "Unsafe web page blocked.".showLongToast(view)
        } else {
            super.onSafeBrowsingHit(view, request, threatType, callback)
        }
    }

    override fun onRenderProcessGone(
        view: WebView?,
        detail: RenderProcessGoneDetail?
    ): Boolean {
        // Below API 26 it returns false and leaves the default handling in place.
        if (!PlatformUtils.is26OrHigher()) {
            return false
        }

        // detail!! throws if the detail is null, and didCrash() false marks a system kill rather
        // than a crash.
        return if (!detail!!.didCrash()) {
            // Renderer was killed because the system ran out of memory:
            // detach and destroy this WebView so it can be recreated.
            if (DEBUG_MODE) {
                Log.e(
                    "OmniSDK=> " + tag,
                    "System killed the WebView rendering process to reclaim memory. Recreating..."
                )
            }
            // Only this client's own WebView is torn down. The parent cast throws if the view is
            // not attached to a ViewGroup. Returning true tells WebView the loss was handled, and
            // the destroyed view must not be reused.
            if (webView == view) {
                (webView.parent as ViewGroup).removeView(webView)
                view.destroy()
            }
            true
        } else {
            // Renderer crashed because of an internal error.
            if (DEBUG_MODE) {
                Log.e("OmniSDK=> " + tag, "The WebView rendering process crashed!")
            }
            // Returning false for a real crash leaves recovery to the default handling.
            false
        }
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        if (DEBUG_MODE) {
            Log.d("OmniSDK=> " + tag, "onPageStarted(...) called, url = $url")
        }
        // A null URL skips cookie injection.
        url?.let {
            CookieUtils.injectCookies(it)
        }
    }

    override fun onReceivedHttpError(
        view: WebView,
        request: WebResourceRequest,
        errorResponse: WebResourceResponse
    ) {
        // Exceptions from the base handler are swallowed. They are printed only in debug builds,
        // and IllegalArgumentException is treated the same as any other Throwable.
        try {
            super.onReceivedHttpError(view, request, errorResponse)
        } catch (e: IllegalArgumentException) {
            if (DEBUG_MODE) {
                e.printStackTrace()
            }
        } catch (t: Throwable) {
            if (DEBUG_MODE) {
                t.printStackTrace()
            }
        }
    }

    override fun shouldOverrideUrlLoading(
        view: WebView,
        request: WebResourceRequest
    ): Boolean {
        if (DEBUG_MODE) {
            Log.d("OmniSDK=> " + tag, "shouldOverrideUrlLoading(...) called, url = ${request.url}")
        }
        // Cookies are injected for every intercepted request, including ones handleUri then takes
        // over.
        CookieUtils.injectCookies(request.url.toString())
        // Returning true stops WebView from loading the URL, and false from the base handler lets
        // it load.
        return if (handleUri(request.url)) true else super.shouldOverrideUrlLoading(view, request)
    }

    private fun handleUri(uri: Uri): Boolean {
        if (DEBUG_MODE) {
            Log.i("OmniSDK=> " + tag, "handleUri: $uri")
        }

        // sms: links are handed to the system messaging app
        if (uri.scheme.equals("sms", ignoreCase = true)) {
            val intent = Intent()
            intent.action = Intent.ACTION_SENDTO
            intent.data = uri
            context.startSafeActivity(intent)
            return true
        }
        return false
    }
}
