/*
 * Holds a debug mode flag kept as a string, "false" by default.
 */
package com.velberia.shiyou.omnisdk.core.config

data class InternalDebugData(
    val debugMode: String = "false"
)
