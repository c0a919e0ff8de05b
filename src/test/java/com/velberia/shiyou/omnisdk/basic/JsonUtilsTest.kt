package com.velberia.shiyou.omnisdk.basic

import org.junit.Assert.assertEquals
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

        assertEquals(5, json.getValue("n", 0))
        assertEquals(true, json.getValue("ok", false))
        assertEquals("none", json.getValue("missing", "none"))
        assertEquals(7, "not json".getValue("n", 7))
    }
}
