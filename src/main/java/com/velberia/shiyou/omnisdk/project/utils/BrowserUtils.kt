/*
 * Opens the URL carried in an Intent, either through CustomTabsBrowser or through BrowserActivity,
 * depending on the defaultBrowser flag that BrowserConfigData.parse reads from that intent.
 */
package com.velberia.shiyou.omnisdk.project.utils

import android.content.Context
import android.content.Intent
import android.util.Log
import com.velberia.shiyou.omnisdk.basic.build.DEBUG_MODE
import com.velberia.shiyou.omnisdk.basic.checkNotNull
import com.velberia.shiyou.omnisdk.basic.startSafeActivity
import com.velberia.shiyou.omnisdk.project.BrowserConfigData
import com.velberia.shiyou.omnisdk.project.ui.BrowserActivity
import com.velberia.shiyou.omnisdk.project.ui.CustomTabsBrowser

object BrowserUtils {

    private const val TAG = "BrowserUtils# "

    fun startBrowser(context: Context, intent: Intent) {
        if (!context.checkNotNull()) {
            return
        }

        val (url, configData) = BrowserConfigData.parse(intent)
        if (DEBUG_MODE) {
            Log.d("OmniSDK=> $TAG", "startBrowser [ url = $url , $configData ]")
        }

        // A blank url stops here, after the debug log, so neither browser is opened.
        if (url.isBlank()) return

        if (configData.defaultBrowser) {
            CustomTabsBrowser(context, intent).open()
        } else {
            // The caller's intent is reused, so its extras reach BrowserActivity; only its target
            // class is replaced.
            intent.setClass(context, BrowserActivity::class.java)
            context.startSafeActivity(intent)
        }

    }

}
