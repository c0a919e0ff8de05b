/*
 * Single-method listener that receives the outcome of an ad preload wrapped in an SdkResult.
 */
package com.velberia.shiyou.omnisdk.core.callback.inner

import com.velberia.shiyou.omnisdk.core.entity.result.SdkPreloadAdResult
import com.velberia.shiyou.omnisdk.core.entity.result.SdkResult

interface PreloadAdListener {
    fun onPreloadAd(result: SdkResult<SdkPreloadAdResult>)
}
