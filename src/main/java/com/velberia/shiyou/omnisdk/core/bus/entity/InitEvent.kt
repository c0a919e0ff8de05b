/*
 * Posts initialization outcome events onto the bus as OmniBus extension functions. Success goes
 * through FlowBus.post with only the event key, optionally delayed, while failure looks up the
 * Failure wrapper in EventManager and posts the message string to it with no delay.
 */
package com.velberia.shiyou.omnisdk.core.bus.entity

import android.util.Log
import com.velberia.shiyou.omnisdk.basic.build.DEBUG_MODE
import com.velberia.shiyou.omnisdk.core.bus.FlowBus
import com.velberia.shiyou.omnisdk.core.bus.OmniBus
import com.velberia.shiyou.omnisdk.core.bus.inline.EventManager

fun OmniBus.postInitSuccess() {
    if (DEBUG_MODE) {
        Log.e("OmniSDK=> InitEvent", "postInitSuccess")
    }
    FlowBus.post(InitEventType.Success)
}

/**
 * The delay defaults to 500 ms and is passed as FlowBus.post's second argument, so listeners get
 * Success that long after the call.
 */
fun OmniBus.postInitSuccessWithDelay(timeMillis: Long = 500L) {
    if (DEBUG_MODE) {
        Log.d("OmniSDK=> InitEvent", "postInitSuccessWithDelay: ${timeMillis}ms")
    }
    FlowBus.post(InitEventType.Success, timeMillis)
}

fun OmniBus.postInitFailure(msg: String) {
    if (DEBUG_MODE) {
        Log.e("OmniSDK=> InitEvent", "postInitFailure")
    }
    val wrapper = EventManager.get(InitEventType.Failure)
    val logMessage = "event=$wrapper, data=$msg (${String::class.java.name}), delay=0L"
    // When no wrapper is registered for Failure, the message is dropped, and only a debug log
    // records it.
    if (wrapper == null) {
        if (DEBUG_MODE) {
            Log.d("OmniSDK=> FlowBusTag", "post fail, logMessage: $logMessage")
        }
    } else {
        if (DEBUG_MODE) {
            Log.d("OmniSDK=> FlowBusTag", "post success, logMessage: $logMessage")
        }
        wrapper.post(msg, 0L)
    }
}
