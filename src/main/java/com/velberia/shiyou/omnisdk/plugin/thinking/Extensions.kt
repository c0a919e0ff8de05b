/*
 * Reads the analytics app ids and server URL from SDKInfo, and adds JSONObject helpers that build
 * the properties of an event. Each helper returns its receiver so calls can chain, and every write
 * goes through addProperty. The pay helpers map either a Product with an optional Order or a
 * PayInfo onto the same PropertyKey names. The error helpers copy the pairs that ThinkingError
 * builds from an SDK result and an optional channel result.
 */
package com.velberia.shiyou.omnisdk.plugin.thinking

import com.velberia.shiyou.omnisdk.basic.build.DEBUG_MODE
import com.velberia.shiyou.omnisdk.core.config.SDKInfo
import com.velberia.shiyou.omnisdk.core.entity.Order
import com.velberia.shiyou.omnisdk.core.entity.PayInfo
import com.velberia.shiyou.omnisdk.core.entity.Product
import org.json.JSONObject

const val thinkingOmniConfigName = "OmniSDK"

const val thinkingOmniGameConfigName = "OmniGameSDK"

//sdk 参数读取
val thinkingAppId: String get() = SDKInfo.getValue("p_thinking_app_id", "")

val omniThinkingAppId: String get() = SDKInfo.getValue("p_omni_thinking_app_id", "")

val thinkingServerUrl: String get() = SDKInfo.getValue("p_thinking_server_url", "")

/**
 * A null value returns at once. A String is put only when it is not blank, so "" or "  " leaves
 * the key absent or unchanged. Any other value is put as it is and replaces an earlier entry under
 * the same key.
 */
fun <T : Any?> JSONObject.addProperty(key: String, value: T?): JSONObject {
    try {
        when (value) {
            null -> return this
            is String -> {
                if (!value.isNullOrBlank()) {
                    put(key, value.toString())
                }
            }

            else -> {
                put(key, value)
            }
        }
    } catch (e: Throwable) {
        // The stack trace is printed only in debug builds. In every other case the key is skipped
        // and the object is still returned.
        if (DEBUG_MODE) {
            e.printStackTrace()
        }
    }
    return this
}

/**
 * When order is null, sdk_order_id is left out. money_type holds the product name.
 */
fun JSONObject.addPayDataProperties(product: Product, order: Order? = null): JSONObject {
    addProperty(PropertyKey.PRODUCT_ID, product.productId)
        .addProperty(PropertyKey.MONEY_TYPE, product.productName)
        .addProperty(PropertyKey.MONEY, product.payAmount)
        .addProperty(PropertyKey.CURRENCY, product.currency)
        .addProperty(PropertyKey.GAME_ORDER_ID, product.gameTradeNo)
        .addProperty(PropertyKey.SDK_ORDER_ID, order?.orderId)
    return this
}

fun JSONObject.addPayInfoProperties(payInfo: PayInfo): JSONObject {
    addProperty(PropertyKey.PRODUCT_ID, payInfo.productId)
        .addProperty(PropertyKey.MONEY_TYPE, payInfo.productName)
        .addProperty(PropertyKey.MONEY, payInfo.payAmount)
        .addProperty(PropertyKey.CURRENCY, payInfo.currencyName)
        .addProperty(PropertyKey.GAME_ORDER_ID, payInfo.gameTradeNo)
        .addProperty(PropertyKey.SDK_ORDER_ID, payInfo.platTradeNo)
    return this
}

fun JSONObject.addLoginError(
    sdkResult: Pair<Int, String>,
    channelResult: Pair<Int, String>?
): JSONObject {
    ThinkingError.buildLoginError(sdkResult, channelResult).forEach { (key, value) ->
        addProperty(key, value)
    }
    return this
}

fun JSONObject.addPayError(
    sdkResult: Pair<Int, String>,
    channelResult: Pair<Int, String>?
): JSONObject {
    ThinkingError.buildPayError(sdkResult, channelResult).forEach { (key, value) ->
        addProperty(key, value)
    }
    return this
}
