/*
 * Checks that secret content round-trips, and how sign() builds its hash from a map.
 */
package com.velberia.shiyou.omnisdk.basic

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class Md5UtilsTest {
    @Test
    fun secretContentRoundTripsAndPlainTextStaysAsItIs() {
        val notifyJson = """{"order_id":"A1","amount":"6.00"}"""
        val secret = notifyJson.toSecretContent()

        assertFalse(secret.contains("A1"))
        assertEquals(notifyJson, secret.toPlainContent())
        assertEquals(notifyJson, notifyJson.toPlainContent())
    }

    @Test
    fun signHashesTheSortedEntriesWithoutNullsOrAnOldSign() {
        val signed = mapOf("b" to 2, "a" to "x", "none" to null, "sign" to "").sign()

        // Null-valued entries are dropped, and sign moves to the end; the hash covers a=x&b=2,
        // sorted by key, without the old empty sign.
        assertEquals(listOf("b", "a", "sign"), signed.keys.toList())
        assertEquals("a=x&b=2".md5(false), signed["sign"])
    }
}
