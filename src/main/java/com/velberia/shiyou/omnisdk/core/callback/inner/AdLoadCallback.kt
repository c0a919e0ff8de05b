/*
 * Deprecated callback for load results: success gives the ad id and source, and failure gives the
 * id with an Int and String pair.
 */
package com.velberia.shiyou.omnisdk.core.callback.inner

@Deprecated("This class is deprecated. Use AdLoadListener instead.", replaceWith = ReplaceWith("AdLoadListener"))
interface AdLoadCallback {
    fun onLoadSucceed(adId: String, adSource: String)
    fun onLoadFailed(adId: String, responseCode: Pair<Int, String>)
}
