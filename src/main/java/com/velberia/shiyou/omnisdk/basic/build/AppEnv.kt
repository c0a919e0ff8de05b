/*
 * Holds SDK-wide settings; SDK_VERSION gains a debug suffix whenever DEBUG_MODE is set.
 */
package com.velberia.shiyou.omnisdk.basic.build

var SDK_NAME = "Omni"
var DEBUG_MODE = false
val SDK_VERSION: String
    get() = if (DEBUG_MODE) {
        "4.1.2_debug"
    } else {
        "4.1.2"
    }

const val DEBUG = false
const val BASE_URL = "https://api.platform.example/"
const val TIME_INTERVAL = 800L
