/*
 * Handles full-screen custom views and file uploads for a WebView hosted in an activity.
 * onShowCustomView lays the page's view over the decor view in immersive mode with sensor
 * orientation. onHideCustomView removes that view and restores the saved UI flags and orientation.
 * File choosing keeps one pending ValueCallback: onShowFileChooser starts the chooser intent, and
 * the hosting activity must forward onActivityResult here so the chosen URIs reach the page.
 */
package com.velberia.shiyou.omnisdk.project.web

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.FrameLayout
import com.velberia.shiyou.omnisdk.basic.LogUtils
import com.velberia.shiyou.omnisdk.basic.build.DEBUG_MODE
import com.velberia.shiyou.omnisdk.basic.startSafeActivityForResult

internal open class WebChromeClientImpl(private val activity: Activity) : WebChromeClient() {

    private val tag: String = "WebChromeClientImpl# "

    private var customViewCallback: CustomViewCallback? = null

    private val fileChooseRequestCode: Int = 2001
    private var filePathCallback: ValueCallback<Array<Uri>>? = null

    private var customView: View? = null
    private var originalSystemUiVisibility = 0
    /**
     * Captured once at construction, so hiding a custom view always restores the orientation the
     * activity had when this client was created.
     */
    private var orientation: Int = activity.requestedOrientation

    override fun onHideCustomView() {
        super.onHideCustomView()
        // The cast requires the decor view to be a FrameLayout.
        val decorView: FrameLayout = activity.window.decorView as FrameLayout
        decorView.removeView(customView)
        customView = null
        activity.window.decorView.systemUiVisibility = originalSystemUiVisibility
        activity.requestedOrientation = orientation
        // Tells the WebView the view is gone, then drops the callback so it is notified only once.
        customViewCallback?.onCustomViewHidden()
        customViewCallback = null
    }

    override fun onShowCustomView(view: View?, callback: CustomViewCallback?) {
        super.onShowCustomView(view, callback)

        // A second show request while a view is displayed acts as a toggle: it hides the current
        // view and ignores the new one.
        if (customView != null) {
            onHideCustomView()
            return
        }
        customView = view
        // Saved before the flags change so that onHideCustomView can put them back.
        originalSystemUiVisibility = activity.window.decorView.systemUiVisibility
        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
        customViewCallback = callback
        val decorView: FrameLayout = activity.window.decorView as FrameLayout
        decorView.addView(customView, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        activity.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_FULLSCREEN or
                View.SYSTEM_UI_FLAG_IMMERSIVE

    }

    override fun onShowFileChooser(webView: WebView?, filePathCallback: ValueCallback<Array<Uri>>?, fileChooserParams: FileChooserParams?): Boolean {
        LogUtils.d(tag, "onShowFileChooser(...) called")
        // A still-pending callback is answered with null first, because the WebView waits for that
        // answer before it will open another chooser.
        this.filePathCallback?.onReceiveValue(null)
        this.filePathCallback = filePathCallback
        if (fileChooserParams != null) {
            try {
                activity.startSafeActivityForResult(fileChooserParams.createIntent(),fileChooseRequestCode)
                LogUtils.d(tag, "picking file...")
                return true
            } catch (e: Exception) {
                LogUtils.e(tag, "e = ${e.localizedMessage}")
                if (DEBUG_MODE) e.printStackTrace()
                // Cleared so that a later result with this request code is not delivered to a
                // callback that was handed back to the default handling.
                this.filePathCallback = null
            }
        }
        return super.onShowFileChooser(webView, filePathCallback, fileChooserParams)
    }

    open fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        LogUtils.d(tag, "onActivityResult(...) called, requestCode = $requestCode , resultCode = $resultCode")
        // Other request codes are ignored. parseResult turns the result code and intent into the
        // URI array, or null on cancel, and the callback is then cleared so each chooser gets
        // exactly one answer.
        if (requestCode == fileChooseRequestCode) {
            filePathCallback?.onReceiveValue(FileChooserParams.parseResult(resultCode, data))
            filePathCallback = null
        }
    }

}
