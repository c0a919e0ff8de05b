/*
 * Publishes payment outcomes as OmniBus extension functions. Project-side helpers wrap
 * code/message pairs and the order into a PayResult, while API-side helpers forward a ready
 * PayResult or a trade number. Every helper except postPayProjectCancel resolves the event's
 * wrapper through EventManager and posts with zero delay. When no wrapper exists for a key, the
 * payload is discarded, and only a debug log in DEBUG_MODE records it.
 */
package com.velberia.shiyou.omnisdk.core.bus.entity

import android.util.Log
import com.velberia.shiyou.omnisdk.basic.build.DEBUG_MODE
import com.velberia.shiyou.omnisdk.core.bus.FlowBus
import com.velberia.shiyou.omnisdk.core.bus.OmniBus
import com.velberia.shiyou.omnisdk.core.bus.inline.EventManager
import com.velberia.shiyou.omnisdk.core.entity.Order

fun OmniBus.postPayProjectBackgroundSuccess(
    sdkCodeMsg: Pair<Int, String>,
    order: Order,
    verifyService: Boolean = false,
) {
    // The channel code/message slot is null on success, and verifyService defaults to false unless
    // the caller sets it.
    val result = PayResult(sdkCodeMsg, null, order, verifyService)
    val wrapper = EventManager.get(PayEventType.ProjectBackgroundSuccess)
    // The log text is built before the null check so that both branches report the same event,
    // payload type and zero delay.
    val logMessage = "event=$wrapper, data=$result (${PayResult::class.java.name}), delay=0L"
    if (wrapper == null) {
        if (DEBUG_MODE) {
            Log.d("OmniSDK=> FlowBusTag", "post fail, logMessage: $logMessage")
        }
    } else {
        if (DEBUG_MODE) {
            Log.d("OmniSDK=> FlowBusTag", "post success, logMessage: $logMessage")
        }
        wrapper.post(result, 0L)
    }
}

/**
 * Builds the same PayResult as the background variant but posts it under ProjectSuccess instead.
 */
fun OmniBus.postPayProjectSuccess(
    sdkCodeMsg: Pair<Int, String>,
    order: Order,
    verifyService: Boolean = false,
) {
    val result = PayResult(sdkCodeMsg, null, order, verifyService)
    val wrapper = EventManager.get(PayEventType.ProjectSuccess)
    val logMessage = "event=$wrapper, data=$result (${PayResult::class.java.name}), delay=0L"
    if (wrapper == null) {
        if (DEBUG_MODE) {
            Log.d("OmniSDK=> FlowBusTag", "post fail, logMessage: $logMessage")
        }
    } else {
        if (DEBUG_MODE) {
            Log.d("OmniSDK=> FlowBusTag", "post success, logMessage: $logMessage")
        }
        wrapper.post(result, 0L)
    }
}

fun OmniBus.postPayProjectFailure(
    sdkCodeMsg: Pair<Int, String>,
    channelCodeMsg: Pair<Int, String>?,
    order: Order? = null,
) {
    // verifyService is not passed, so PayResult's own default applies, and the order defaults to
    // null.
    val result = PayResult(sdkCodeMsg, channelCodeMsg, order)
    val wrapper = EventManager.get(PayEventType.ProjectFailure)
    val logMessage = "event=$wrapper, data=$result (${PayResult::class.java.name}), delay=0L"
    if (wrapper == null) {
        if (DEBUG_MODE) {
            Log.d("OmniSDK=> FlowBusTag", "post fail, logMessage: $logMessage")
        }
    } else {
        if (DEBUG_MODE) {
            Log.d("OmniSDK=> FlowBusTag", "post success, logMessage: $logMessage")
        }
        wrapper.post(result, 0L)
    }
}

/**
 * Unlike the other helpers, this one posts only the event key through FlowBus and carries no
 * payload.
 */
fun OmniBus.postPayProjectCancel() {
    FlowBus.post(PayEventType.ProjectCancel)
}

/**
 * Forwards a PayResult the caller has already built, unchanged, to the ApiSuccess wrapper.
 */
fun OmniBus.postPayApiSuccess(payResult: PayResult) {
    val wrapper = EventManager.get(PayEventType.ApiSuccess)
    val logMessage = "event=$wrapper, data=$payResult (${PayResult::class.java.name}), delay=0L"
    if (wrapper == null) {
        if (DEBUG_MODE) {
            Log.d("OmniSDK=> FlowBusTag", "post fail, logMessage: $logMessage")
        }
    } else {
        if (DEBUG_MODE) {
            Log.d("OmniSDK=> FlowBusTag", "post success, logMessage: $logMessage")
        }
        wrapper.post(payResult, 0L)
    }
}

fun OmniBus.postPayApiFailure(payResult: PayResult) {
    val wrapper = EventManager.get(PayEventType.ApiFailure)
    val logMessage = "event=$wrapper, data=$payResult (${PayResult::class.java.name}), delay=0L"
    if (wrapper == null) {
        if (DEBUG_MODE) {
            Log.d("OmniSDK=> FlowBusTag", "post fail, logMessage: $logMessage")
        }
    } else {
        if (DEBUG_MODE) {
            Log.d("OmniSDK=> FlowBusTag", "post success, logMessage: $logMessage")
        }
        wrapper.post(payResult, 0L)
    }
}

/**
 * The payload is the raw trade number string rather than a PayResult, so receivers of ApiCancel
 * must expect a String.
 */
fun OmniBus.postPayApiCancel(gameTradeNo: String) {
    val wrapper = EventManager.get(PayEventType.ApiCancel)
    val logMessage = "event=$wrapper, data=$gameTradeNo (${String::class.java.name}), delay=0L"
    if (wrapper == null) {
        if (DEBUG_MODE) {
            Log.d("OmniSDK=> FlowBusTag", "post fail, logMessage: $logMessage")
        }
    } else {
        if (DEBUG_MODE) {
            Log.d("OmniSDK=> FlowBusTag", "post success, logMessage: $logMessage")
        }
        wrapper.post(gameTradeNo, 0L)
    }
}
