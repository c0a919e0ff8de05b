/*
 * Builds Counter by class name through ReflectUtils, calls its private add with primitive
 * arguments, and reads its private field.
 */
package com.velberia.shiyou.omnisdk.basic

import org.junit.Assert.assertEquals
import org.junit.Test

class ReflectUtilsTest {
    class Counter {
        private var count = 0
        private fun add(step: Int, twice: Boolean) {
            count += if (twice) 2 * step else step
        }
    }

    @Test
    fun createsByNameCallsWithPrimitiveArgumentsAndReadsFields() {
        val counter = ReflectUtils.reflect(Counter::class.java.name).newInstance()

        // add(3, true) doubles the step, so count goes from 0 to 6.
        val count = counter.method("add", 3, true).field("count").get<Int>()

        assertEquals(6, count)
    }
}
