/*
 * Returns the channel id written into the installed APK's ZIP comment.
 */
package com.velberia.shiyou.omnisdk.basic.cps

import android.content.Context
import com.velberia.shiyou.omnisdk.basic.build.DEBUG_MODE
import java.util.zip.ZipFile

/**
 * Reads the CPS channel that a distribution writes into the installed APK as its ZIP comment.
 */
object ChannelReaderUtil {
    /**
     * The channel, or null when the APK has no comment or cannot be read.
     */
    fun getChannel(context: Context): String? = try {
        // use closes the ZIP file; a comment of only whitespace trims to empty and gives null.
        ZipFile(context.applicationInfo.sourceDir).use { it.comment }?.trim()?.takeIf { it.isNotEmpty() }
    } catch (e: Exception) {
        if (DEBUG_MODE) e.printStackTrace()
        null
    }
}
