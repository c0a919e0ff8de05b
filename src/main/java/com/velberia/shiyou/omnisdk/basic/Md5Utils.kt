package com.velberia.shiyou.omnisdk.basic

import android.util.Base64
import com.velberia.shiyou.omnisdk.basic.build.DEBUG_MODE
import java.nio.charset.StandardCharsets
import java.security.MessageDigest
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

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

/**
 * The parameters with "sign" added: the MD5 of the other entries as key=value pairs, sorted by key
 * and joined with '&'. Null values are left out, as a form or a query cannot carry them.
 */
fun Map<String, Any?>.sign(): Map<String, Any> {
    val signed = linkedMapOf<String, Any>()
    forEach { (key, value) -> if (value != null && key != "sign") signed[key] = value }
    signed["sign"] = signed.toSortedMap().entries.joinToString("&") { "${it.key}=${it.value}" }.md5(false)
    return signed
}

private const val SECRET_TRANSFORMATION = "AES/GCM/NoPadding"
private const val SECRET_IV_LENGTH = 12
private val secretKey = SecretKeySpec("OmniSDK:content!".toByteArray(StandardCharsets.UTF_8), "AES")

/**
 * Stored form of sensitive text: AES-GCM with a fresh IV, written as Base64 of IV + cipher text.
 * toPlainContent reverses it.
 */
fun String.toSecretContent(): String {
    val iv = ByteArray(SECRET_IV_LENGTH).also { SecureRandom().nextBytes(it) }
    val cipher = Cipher.getInstance(SECRET_TRANSFORMATION)
    cipher.init(Cipher.ENCRYPT_MODE, secretKey, GCMParameterSpec(128, iv))
    return Base64.encodeToString(iv + cipher.doFinal(toByteArray(StandardCharsets.UTF_8)), Base64.NO_WRAP)
}

/**
 * The text that toSecretContent stored; text that is not in that form comes back unchanged.
 */
fun String.toPlainContent(): String = try {
    val bytes = Base64.decode(this, Base64.NO_WRAP)
    val cipher = Cipher.getInstance(SECRET_TRANSFORMATION)
    cipher.init(Cipher.DECRYPT_MODE, secretKey, GCMParameterSpec(128, bytes, 0, SECRET_IV_LENGTH))
    String(cipher.doFinal(bytes, SECRET_IV_LENGTH, bytes.size - SECRET_IV_LENGTH), StandardCharsets.UTF_8)
} catch (e: Exception) {
    if (DEBUG_MODE) e.printStackTrace()
    this
}
