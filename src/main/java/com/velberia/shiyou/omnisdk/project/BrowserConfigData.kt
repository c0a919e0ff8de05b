/*
 * Reads a browser URL and a JSON string of custom parameters from an Intent's extras, and returns
 * the URL paired with parameters built from that JSON.
 */
package com.velberia.shiyou.omnisdk.project

import android.content.Intent

import com.velberia.shiyou.omnisdk.basic.getSafeStringExtra
import com.velberia.shiyou.omnisdk.project.entity.BrowserParams

object BrowserConfigData {

    /**
     * These are the extra names parse reads, so senders must use these same keys.
     */
    const val urlKey = "hrefUrl"
    const val customParamsKey = "customParams"

    fun parse(intent: Intent): Pair<String, BrowserParams> {
        val url = intent.getSafeStringExtra(urlKey)
        val customParamsJson = intent.getSafeStringExtra(customParamsKey)
        return Pair(url, BrowserParams.buildFromJson(customParamsJson))
    }

}
