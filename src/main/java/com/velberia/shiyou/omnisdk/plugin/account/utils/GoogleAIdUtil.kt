/*
 * Reads the Google advertising ID and, if usable, stores it as the device ID in shared
 * preferences. fetchId returns true only after storing. A null, empty or isDeviceIdIllegal id
 * returns false, and so does any exception.
 */
package com.velberia.shiyou.omnisdk.plugin.account.utils

import android.content.Context
import android.util.Log
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.velberia.shiyou.omnisdk.basic.SharePreferenceUtils
import com.velberia.shiyou.omnisdk.basic.isDeviceIdIllegal
import com.velberia.shiyou.omnisdk.basic.resumeIfActive
import com.velberia.shiyou.omnisdk.basic.setDeviceId
import com.velberia.shiyou.omnisdk.basic.build.DEBUG_MODE
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

class GoogleAIdUtil {
    private val tag = "GoogleAIdUtil# "

    suspend fun fetchId(
        context: Context,
    ): Boolean =
        withContext(Dispatchers.IO) {
            return@withContext try {
                val id = getAdId(context)
                if (DEBUG_MODE) Log.i("OmniSDK=> $tag", "id $id")

                if (id.isNullOrEmpty()) {
                    return@withContext false
                }

                if (id.isDeviceIdIllegal()) {
                    if (DEBUG_MODE) Log.i("OmniSDK=> $tag", "AdId illegal")
                    return@withContext false
                }

                if (DEBUG_MODE) Log.i("OmniSDK=> $tag", "id $id")
                SharePreferenceUtils.setDeviceId(id)
                return@withContext true
            } catch (e: Exception) {
                if (DEBUG_MODE) e.printStackTrace()
                false
            }
        }

    private suspend fun getAdId(
        context: Context
    ) =
        suspendCancellableCoroutine<String?> {
            // The blocking lookup finishes inside the block, so the continuation is resumed before
            // the coroutine ever suspends.
            it.resumeIfActive(AdvertisingIdClient.getAdvertisingIdInfo(context).id)
        }
}
