/*
 * An activity hosts an H5 page in a WebView. onCreate parses the launch intent into a URL and
 * BrowserParams, picks a layout from the toolbar location, binds the views, configures the WebView
 * and toolbar, and then posts the page load to the main looper. Any failure during parsing or
 * setup ends in closeWeb(true, intent), which shows a load-failure toast, hands the intent to
 * CustomTabsBrowser and finishes. Navigation, share and close are public methods that the toolbar
 * buttons call and that JSImpl, which is given this activity, can reach. Orientation changes only
 * adjust views when the toolbar is at the bottom, and onDestroy detaches and destroys the WebView
 * if one was bound.
 */
package com.velberia.shiyou.omnisdk.project.ui

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.webkit.WebViewCompat
import androidx.webkit.WebViewFeature

import com.velberia.shiyou.omnisdk.basic.LogUtils
import com.velberia.shiyou.omnisdk.basic.PlatformUtils
import com.velberia.shiyou.omnisdk.basic.build.DEBUG_MODE
import com.velberia.shiyou.omnisdk.basic.showLongToast
import com.velberia.shiyou.omnisdk.basic.view.BaseActivity
import com.velberia.shiyou.omnisdk.core.omniUserAgent
import com.velberia.shiyou.omnisdk.core.callback.inner.ResponseCallback
import com.velberia.shiyou.omnisdk.core.entity.ShareParam
import com.velberia.shiyou.omnisdk.project.BrowserConfigData
import com.velberia.shiyou.omnisdk.project.R
import com.velberia.shiyou.omnisdk.project.SdkProject
import com.velberia.shiyou.omnisdk.project.entity.BrowserParams
import com.velberia.shiyou.omnisdk.project.entity.OrientationType
import com.velberia.shiyou.omnisdk.project.entity.ToolbarLocation
import com.velberia.shiyou.omnisdk.project.manager.ShareManager
import com.velberia.shiyou.omnisdk.project.toPlatformAndShareParam
import com.velberia.shiyou.omnisdk.project.web.JSImpl
import com.velberia.shiyou.omnisdk.project.web.WebChromeClientImpl
import com.velberia.shiyou.omnisdk.project.web.WebViewClientImpl

/**
 * H5 页面容器，向H5开放的js交互对象名为 syAndroid（见 JSImpl）
 * 关闭H5：this.closeWeb()
 */
class BrowserActivity : BaseActivity() {

    private val TAG = "BrowserActivity# "

    // view
    private lateinit var topTitleLayout: RelativeLayout
    private lateinit var topTitleTv: TextView
    private lateinit var topShareIv: ImageView

    private lateinit var prevIv: ImageView
    private lateinit var nextIv: ImageView
    private lateinit var refreshIv: ImageView
    private lateinit var shareIv: ImageView
    private lateinit var closeIv: ImageView

    /**
     * Public so code holding this activity can reach the bar; the chrome client below drives its
     * progress.
     */
    lateinit var progressBar: ProgressBar
    private lateinit var toolbarLayout: FrameLayout
    private lateinit var webview: WebView

    // data
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Set only in onCreate after a successful parse; reading it before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var url: String
    private lateinit var browserParams: BrowserParams
    private lateinit var toolbarLocation: ToolbarLocation

    // callback
    private val webViewClientImpl: WebViewClientImpl by lazy {
        // Lazy, so it is built on first use in configureWebView, after webview has been bound;
        // building it earlier would touch an uninitialized lateinit.
        object : WebViewClientImpl(baseContext, webview) {}
    }
    private val webChromeClientImpl: WebChromeClientImpl by lazy {
        object : WebChromeClientImpl(this) {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                // A finished load resets the bar to 0 instead of leaving it full, so 40 shows 40
                // but 100 shows an empty bar.
                if (newProgress == 100) {
                    progressBar.progress = 0
                } else {
                    progressBar.progress = newProgress
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            // parse may throw on a malformed intent; both values are copied into the lateinit
            // fields so later methods can use them.
            val (url, browserParams) = BrowserConfigData.parse(intent)
            this@BrowserActivity.url = url
            this@BrowserActivity.browserParams = browserParams
        } catch (throwable: Throwable) {
            if (DEBUG_MODE) {
                throwable.printStackTrace()
            }
            // Returning here matters because url and browserParams may still be unset, and every
            // later step reads them.
            closeWeb(true, intent)
            return
        }

        // An empty URL closes quietly, with no toast and no custom-tab fallback.
        if (url.isEmpty()) {
            closeWeb()
            return
        }

        // Matches the integer against enum ordinals; a value that matches none, such as 99, falls
        // back to NONE and hides both bars.
        toolbarLocation =
            ToolbarLocation.values().find { it.ordinal == browserParams.toolbarLocation }
                ?: ToolbarLocation.NONE
        setOrientation(browserParams.screenOrientation)

        try {
            initialize()
            // Guards the load; initialize binds webview with a non-null assertion, so reaching
            // this line normally means it is set.
            if (::webview.isInitialized) {
                startToLoad()
            }
        } catch (throwable: Throwable) {
            if (DEBUG_MODE) {
                throwable.printStackTrace()
            }
            closeWeb(true, intent)
        }
    }

    private fun startToLoad() {
        // Posting defers the load until onCreate has returned and the main looper runs the task.
        handler.post {
            // The extra headers go only with this first request; reloads and in-page navigation do
            // not add them here.
            if (browserParams.gameHeaders.isNotEmpty()) {
                val headerParamsMap = browserParams.gameHeaders
                LogUtils.d(TAG, "headerParamsMap = $headerParamsMap")
                webview.loadUrl(url, headerParamsMap)
            } else {
                webview.loadUrl(url)
            }
        }
    }

    // 屏幕设置Orientation
    fun setOrientation(orientation: Int = OrientationType.FULL_SENSOR.value) {
        if (orientation == OrientationType.LANDSCAPE.value)
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        else if (orientation == OrientationType.PORTRAIT.value)
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        else if (orientation == OrientationType.SENSOR_LANDSCAPE.value) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        } else if (orientation == OrientationType.SENSOR_PORTRAIT.value) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
        } else {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
        }
    }

    private fun initialize() {
        // Both layouts must contain every id bound below, because a missing view fails the
        // non-null assertion and onCreate then closes with the fallback.
        if (toolbarLocation == ToolbarLocation.TOP) {
            setContentView(R.layout.omni_browser_webview_activity_top)
        } else {
            setContentView(R.layout.omni_browser_webview_activity)
        }

        topTitleLayout = findViewById(R.id.omni_browser_webview_activity_top_title_layout)!!
        topTitleTv = findViewById(R.id.omni_browser_webview_activity_top_title_tv)!!
        topShareIv = findViewById(R.id.omni_browser_webview_activity_top_share_iv)!!

        prevIv = findViewById(R.id.omni_browser_webview_activity_prev_iv)!!
        nextIv = findViewById(R.id.omni_browser_webview_activity_next_iv)!!
        refreshIv = findViewById(R.id.omni_browser_webview_activity_refresh_iv)!!
        shareIv = findViewById(R.id.omni_browser_webview_activity_share_iv)!!
        closeIv = findViewById(R.id.omni_browser_webview_activity_close_iv)!!

        progressBar = findViewById(R.id.omni_browser_webview_activity_progress_bar)!!
        toolbarLayout = findViewById(R.id.omni_browser_webview_activity_toolbar_layout)!!
        webview = findViewById(R.id.omni_browser_webview_activity_webview)!!
        // Consuming long clicks keeps the WebView from starting its own long-press handling, such
        // as selection menus.
        webview.setOnLongClickListener { true }
        webview.isLongClickable = false
        webview.isHapticFeedbackEnabled = false

        configureTopTitleLayout()
        if (::webview.isInitialized) {
            configureWebView()
        }
        configureToolbar()
        // Applies the orientation layout once at startup, since onConfigurationChanged only fires
        // on later changes.
        refreshByOrientation(resources.configuration.orientation)
    }

    private fun configureTopTitleLayout() {
        // A blank title leaves whatever text the layout sets.
        if (browserParams.topTitle.isNotBlank()) {
            topTitleTv.text = browserParams.topTitle
        }

        // Only the click is wired here; the icon's visibility is decided by setPortraitUi.
        if (browserParams.showShare) {
            topShareIv.setOnClickListener { share() }
        }
    }

    private fun configureWebView() {
        webview.settings.apply {
            setSupportZoom(true)
            builtInZoomControls = true
            useWideViewPort = true
            loadWithOverviewMode = true
            displayZoomControls = false
            javaScriptEnabled = true
            javaScriptCanOpenWindowsAutomatically = true
            domStorageEnabled = true
            // Plain file access is on, but pages loaded from file URLs may not read other files or
            // reach other origins.
            allowFileAccess = true
            allowFileAccessFromFileURLs = false
            allowUniversalAccessFromFileURLs = false
            loadsImagesAutomatically = true
            savePassword = false
        }
        if (PlatformUtils.is21OrHigher()) {
            // Mixed-content mode and third-party cookies for this WebView are set only on API 21
            // and above, where these calls exist.
            webview.settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            CookieManager.getInstance().setAcceptCookie(true)
            CookieManager.getInstance().setAcceptThirdPartyCookies(webview, true)
        }
        // Runs after the settings block so it appends to the WebView's own user agent.
        webview.settings.setUserAgent()
        // JSImpl receives this activity, so page scripts can reach its public methods through the
        // syAndroid object.
        webview.addJavascriptInterface(JSImpl(this), "syAndroid") // 开放syAndroid对象给H5
        webview.webViewClient = webViewClientImpl
        webview.webChromeClient = webChromeClientImpl

        LogUtils.d(TAG, "WebView version: ${WebViewCompat.getCurrentWebViewPackage(this)?.versionName}")
        // Safe Browsing is started only in debug builds, and a failure is only logged.
        if (DEBUG_MODE && WebViewFeature.isFeatureSupported(WebViewFeature.START_SAFE_BROWSING)) {
            WebViewCompat.startSafeBrowsing(this@BrowserActivity) {
                if (!it) {
                    LogUtils.e(TAG, "Unable to initialize Safe Browsing!")
                }
            }
        }
    }

    private fun WebSettings.setUserAgent() {
        // The suffix is concatenated with no separator added here.
        var userAgent = this.userAgentString
        userAgent += omniUserAgent
        LogUtils.i(TAG, "userAgentString = $userAgent")
        this.userAgentString = userAgent // 追加omniUserAgent到user-agent
    }

    private fun configureToolbar() {
        // Each button is made visible and wired only when its flag is set; otherwise it keeps the
        // state the layout gives it.
        if (browserParams.showPrev) {
            prevIv.visibility = View.VISIBLE
            prevIv.setOnClickListener { goBack() }
        }

        if (browserParams.showNext) {
            nextIv.visibility = View.VISIBLE
            nextIv.setOnClickListener { goForward() }
        }

        if (browserParams.showRefresh) {
            refreshIv.visibility = View.VISIBLE
            refreshIv.setOnClickListener { refresh() }
        }

        if (browserParams.showShare) {
            shareIv.visibility = View.VISIBLE
            shareIv.setOnClickListener { share() }
        }

        if (browserParams.showClose) {
            closeIv.visibility = View.VISIBLE
            closeIv.setOnClickListener { closeWeb() }
        }

        // NONE hides both bars regardless of the button flags above.
        if (toolbarLocation == ToolbarLocation.NONE) {
            toolbarLayout.visibility = View.GONE
            topTitleLayout.visibility = View.GONE
        }
    }

    /**
     * Returns gameExt from the launch parameters unchanged.
     */
    fun getCpParams(): String {
        return browserParams.gameExt
    }

    fun goBack() {
        webview.goBack()
    }

    fun goForward() {
        webview.goForward()
    }

    fun refresh() {
        webview.reload()
    }

    fun closeWeb(customTab: Boolean = false, callingIntent: Intent? = null) {
        // Only the failure paths pass true; the close button and the empty-URL case simply finish.
        if (customTab) {
            getString(R.string.omni_webview_load_fail).showLongToast(this)
            callingIntent?.let {
                // The page is reopened in a custom tab only when the failing intent was supplied.
                CustomTabsBrowser(this, callingIntent).open()
            }
        }
        // Always finishes, whether or not a fallback was opened.
        finish()
    }

    fun share() {
        // toPlatformAndShareParam yields a pair whose first item is the platform and whose second
        // is the ShareParam.
        val platformAndShareParam = browserParams.shareParam.toPlatformAndShareParam()
        share(platformAndShareParam.first, platformAndShareParam.second)
    }

    fun share(shareParams: String) {
        // A blank string from the page is ignored with no callback or error.
        if (shareParams.isNotBlank()) {
            LogUtils.i(TAG, "js calling to share")
            val platformAndShareParam = shareParams.toPlatformAndShareParam()
            share(platformAndShareParam.first, platformAndShareParam.second)
        }
    }

    private fun share(platform: String, shareParam: ShareParam) {
        // The result is only logged; neither the page nor the user is told the outcome here.
        ShareManager.instance.launchShareEntryUi(this, platform, shareParam, object: ResponseCallback {
            override fun onSuccess() {
                LogUtils.i(TAG, "share successfully")
            }
            override fun onFailure(responseCode: Pair<Int, String>) {
                LogUtils.e(TAG, "failed to share, err = $responseCode")
            }
        })
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        LogUtils.d(TAG, "onConfigurationChanged, orientation = ${newConfig.orientation}")
        refreshByOrientation(newConfig.orientation)
    }

    private fun refreshByOrientation(currentOrientation: Int) {
        LogUtils.d(TAG, "refreshByOrientation, currentOrientation = $currentOrientation")
        // Only the bottom-toolbar layout reacts; for TOP and NONE the views keep their setup from
        // configureToolbar.
        if (toolbarLocation == ToolbarLocation.BOTTOM) {
            if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                setLandscapeUi()
            } else {
                setPortraitUi()
            }
        }
    }

    private fun setLandscapeUi() {
        // In landscape the top bar is hidden, so the bottom share icon is shown instead when
        // sharing is enabled.
        topTitleLayout.visibility = View.GONE
        if (browserParams.showShare) {
            shareIv.visibility = View.VISIBLE
        }
    }

    private fun setPortraitUi() {
        if (browserParams.topTitle.isNotBlank()) {
            topTitleTv.visibility = View.VISIBLE
        } else {
            topTitleTv.visibility = View.GONE
        }

        if (browserParams.showShare) {
            topShareIv.visibility = View.VISIBLE
        } else {
            topShareIv.visibility = View.GONE
        }

        // The top bar stays only if a child is visible; for example a blank title with showShare
        // false hides the whole bar.
        if (topTitleTv.visibility == View.GONE && topShareIv.visibility == View.GONE) {
            topTitleLayout.visibility = View.GONE
        } else {
            topTitleLayout.visibility = View.VISIBLE
        }

        // In portrait sharing lives in the top bar, so the bottom icon is hidden to avoid showing
        // it twice.
        shareIv.visibility = View.GONE
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results go to SdkProject first and then to the chrome client, so both see every result.
        SdkProject.getInstance().onActivityResult(
            this,
            requestCode,
            resultCode,
            data
        )
        webChromeClientImpl.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        // onCreate can finish early before the WebView is bound, so cleanup runs only if it was.
        if (::webview.isInitialized) {
            // The WebView is detached from its parent and its children removed before destroy; any
            // error is swallowed, and its stack trace is printed only in debug builds.
            try {
                (webview.parent as ViewGroup).removeView(webview)
                webview.removeAllViews()
                webview.destroy()
            } catch (throwable: Throwable) {
                if (DEBUG_MODE) {
                    throwable.printStackTrace()
                }
            }
        }
        // super.onDestroy runs after the WebView cleanup, and also when that cleanup failed.
        super.onDestroy()
    }

}
