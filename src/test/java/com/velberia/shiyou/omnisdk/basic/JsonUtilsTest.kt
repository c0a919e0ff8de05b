/*
 * Checks the String and File JSON extensions: the number types toMap keeps, typed reads with
 * defaults, and file reads releasing their descriptor.
 */
package com.velberia.shiyou.omnisdk.basic

import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class JsonUtilsTest {
    @Test
    fun toMapKeepsIntLongAndDoubleApart() {
        val map = """{"camera":{"count":2,"time":1700000000000,"rate":0.5}}""".toMap()!!

        assertEquals(mapOf("count" to 2, "time" to 1700000000000L, "rate" to 0.5), map["camera"])
    }

    @Test
    fun getValueReadsInTheDefaultsTypeAndFallsBack() {
        val json = """{"n":"5","ok":true}"""

        // The default's type picks the result type, so the string "5" comes back as the Int 5.
        assertEquals(5, json.getValue("n", 0))
        assertEquals(true, json.getValue("ok", false))
        assertEquals("none", json.getValue("missing", "none"))
        assertEquals(7, "not json".getValue("n", 7))
    }

    @Test
    fun readingAJsonFileLeavesItClosed() {
        val file = File.createTempFile("config", ".json").apply { writeText("""{"a":1}""") }
        val open = { File("/proc/self/fd").list()!!.size }
        val before = open()

        repeat(20) { assertEquals(mapOf("a" to 1.0), file.fromJson(Map::class.java)) }

        // Twenty reads that each leaked a descriptor would add 20 entries to /proc/self/fd, so
        // under 10 leaves room for unrelated ones.
        assertTrue(open() - before < 10)
    }
}
