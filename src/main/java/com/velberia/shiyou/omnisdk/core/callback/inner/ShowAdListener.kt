/*
 * Single-method listener that receives an ad show outcome as an SdkResult of SdkShowAdResult.
 */
package com.velberia.shiyou.omnisdk.core.callback.inner

import com.velberia.shiyou.omnisdk.core.entity.result.SdkResult
import com.velberia.shiyou.omnisdk.core.entity.result.SdkShowAdResult

interface ShowAdListener {
    fun onShowAd(result: SdkResult<SdkShowAdResult>)
}
