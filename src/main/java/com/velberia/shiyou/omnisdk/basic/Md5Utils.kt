package com.velberia.shiyou.omnisdk.basic

import android.util.Base64
import com.velberia.shiyou.omnisdk.basic.build.DEBUG_MODE
import java.nio.charset.StandardCharsets
import java.security.MessageDigest

internal fun String.md5(): String? {
    try {
        val md5 = MessageDigest.getInstance("MD5")
        val bytes = this.toByteArray(StandardCharsets.UTF_8)
        val digest = md5.digest(bytes)
        val sb = StringBuilder(digest.size * 2)
        for (b in digest) {
            // Masking turns the signed byte into 0..255, so -1 becomes 255, written "ff".
            val i = b.toInt() and 0xFF
            // Pads single-digit values, so 0x0a is written "0a". 16 bytes always give 32 hex
            // characters.
            if (i < 0x10) sb.append("0")
            sb.append(Integer.toHexString(i))
        }
        return sb.toString()
    } catch (e: Exception) {
        if (DEBUG_MODE) {
            e.printStackTrace()
        }
    }
    return null
}

internal fun String.md5(defaultValue: Boolean = false): String {
    // Resolves to the no-argument overload, not back to this function.
    val md5Str = this.md5()
    // On failure, returns the receiver itself when defaultValue is true, otherwise "".
    return md5Str ?: if (defaultValue) this else ""
}

internal fun String.base64(): String {
    val bytes = this.toByteArray(StandardCharsets.UTF_8)
    // NO_WRAP leaves out line breaks, so "abc" gives "YWJj".
    val encode = Base64.encode(bytes, Base64.NO_WRAP)
    return String(encode, StandardCharsets.UTF_8)
}
