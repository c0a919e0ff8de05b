/*
 * Adapts the public api layer to the internal core and project layers through a family of
 * overloaded `convert` functions, chosen by parameter type. Data entities flow inward: api
 * InitParams, Product, ShareParam, PayInfo and RoleInfo are copied field by field into new core
 * objects, with enums mapped one to one. Results flow outward: each public listener is wrapped in
 * an anonymous object that implements the internal interface and forwards every event, converting
 * core Order and AccountResult.Type back into api types on the way. Every call builds a fresh
 * object, and no state is shared between calls.
 */
package com.velberia.shiyou.omnisdk.api

import com.velberia.shiyou.omnisdk.api.callback.AccountNotifier
import com.velberia.shiyou.omnisdk.api.callback.Permission2Callback
import com.velberia.shiyou.omnisdk.api.entity.Order
import com.velberia.shiyou.omnisdk.basic.TimeUtils
import com.velberia.shiyou.omnisdk.core.bus.entity.AccountResult
import com.velberia.shiyou.omnisdk.core.callback.inner.AdLoadCallback
import com.velberia.shiyou.omnisdk.core.callback.inner.AdShowCallback
import com.velberia.shiyou.omnisdk.core.callback.inner.ResponseCallback
import com.velberia.shiyou.omnisdk.core.callback.inner.ResultCallback
import com.velberia.shiyou.omnisdk.core.entity.InitParams
import com.velberia.shiyou.omnisdk.core.entity.PayInfo
import com.velberia.shiyou.omnisdk.core.entity.Product
import com.velberia.shiyou.omnisdk.core.entity.RoleInfo
import com.velberia.shiyou.omnisdk.core.entity.ShareImageType
import com.velberia.shiyou.omnisdk.core.entity.ShareParam
import com.velberia.shiyou.omnisdk.core.entity.ShareType
import com.velberia.shiyou.omnisdk.core.entity.SkuType
import com.velberia.shiyou.omnisdk.project.callback.EmulatorCallback
import com.velberia.shiyou.omnisdk.project.callback.ExitCallback
import com.velberia.shiyou.omnisdk.project.callback.InitNotifier
import com.velberia.shiyou.omnisdk.project.callback.PayNotifier
import com.velberia.shiyou.omnisdk.project.callback.PermissionCallback

import kotlin.Pair

/**
 * Only `debug` and `environment` are carried into the core InitParams.
 */
fun convert(initParams: com.velberia.shiyou.omnisdk.api.entity.InitParams): InitParams {
    return InitParams(initParams.debug, initParams.environment)
}

/**
 * A null core order becomes an Order with three empty strings, so listeners fed through this
 * function always receive a non-null Order. For example, `convert(null)` gives `Order("", "",
 * "")`.
 */
fun convert(order: com.velberia.shiyou.omnisdk.core.entity.Order?): Order {
    return order?.let {
        Order(it.orderId, it.gameTradeNo, it.extJson)
    } ?: Order("", "", "")
}

/**
 * Only the product's id (its storage key) gets the fallback. gameTradeNo passes the raw value
 * through, so it stays empty when the game supplied none. The fallback is the current time in
 * milliseconds as a decimal string. Two conversions within the same millisecond therefore get the
 * same number.
 */
fun convert(product: com.velberia.shiyou.omnisdk.api.entity.Product): Product {
    // Arguments are positional and must follow the core Product constructor order exactly. Many
    // neighbours are plain strings, so swapping two of them would still compile but mix up values
    // such as `serverId` and `roleId`.
    return Product(
        convert(product.skuType),
        product.productId,
        product.productName,
        product.productDesc,
        product.productPrice,
        product.payAmount,
        product.currency,
        product.serverId,
        product.roleId,
        product.gameTradeNo,
        product.gameCallbackUrl,
        product.extJson,
        product.zoneId,
        product.roleName,
        product.roleLevel,
        product.roleVipLevel
    ).apply {
        // Fall back to a timestamp when the game supplies no trade number
        id = if (product.gameTradeNo.isEmpty()) TimeUtils.getCurrentTimeMillis().toString() else product.gameTradeNo
    }
}

/**
 * The two enum fields go through their own `convert` overloads. The other four fields are passed
 * through unchanged.
 */
fun convert(shareParam: com.velberia.shiyou.omnisdk.api.entity.ShareParam): ShareParam {
    return ShareParam(
        convert(shareParam.type),
        shareParam.title,
        shareParam.description,
        shareParam.link,
        convert(shareParam.imageType),
        shareParam.imageUri
    )
}

fun convert(shareType: com.velberia.shiyou.omnisdk.api.entity.ShareType): ShareType {
    // The `when` has no `else` branch, so it must be exhaustive. Adding a constant to the api
    // ShareType stops this from compiling until a mapping is added, which keeps the two enums in
    // step.
    return when (shareType) {
        com.velberia.shiyou.omnisdk.api.entity.ShareType.LINK -> ShareType.LINK
        com.velberia.shiyou.omnisdk.api.entity.ShareType.GROUP_LINK -> ShareType.GROUP_LINK
        com.velberia.shiyou.omnisdk.api.entity.ShareType.IMAGE -> ShareType.IMAGE
    }
}

/**
 * Maps constants by name, not by ordinal. The two enums may therefore declare their constants in
 * different orders.
 */
fun convert(skuType: com.velberia.shiyou.omnisdk.api.entity.SkuType): SkuType {
    return when (skuType) {
        com.velberia.shiyou.omnisdk.api.entity.SkuType.INAPP -> SkuType.INAPP
        com.velberia.shiyou.omnisdk.api.entity.SkuType.SUBS -> SkuType.SUBS
    }
}

fun convert(imageType: com.velberia.shiyou.omnisdk.api.entity.ShareImageType): ShareImageType {
    return when (imageType) {
        com.velberia.shiyou.omnisdk.api.entity.ShareImageType.LOCAL -> ShareImageType.LOCAL
        com.velberia.shiyou.omnisdk.api.entity.ShareImageType.NETWORK -> ShareImageType.NETWORK
        com.velberia.shiyou.omnisdk.api.entity.ShareImageType.SCREENSHOT -> ShareImageType.SCREENSHOT
        com.velberia.shiyou.omnisdk.api.entity.ShareImageType.NO -> ShareImageType.NO
    }
}

fun convert(payInfo: com.velberia.shiyou.omnisdk.api.entity.PayInfo): PayInfo {
    // This is a 23-argument positional copy into the core PayInfo. Every argument lines up by
    // position with the constructor, so adding or reordering a field on either side must be
    // mirrored here.
    return PayInfo(
        payInfo.uid,
        payInfo.productId,
        payInfo.productName,
        payInfo.productDesc,
        payInfo.productUnit,
        payInfo.productUnitPrice,
        payInfo.productQuantity,
        payInfo.totalAmount,
        payInfo.payAmount,
        payInfo.currencyName,
        payInfo.roleId,
        payInfo.roleName,
        payInfo.roleLevel,
        payInfo.roleVipLevel,
        payInfo.serverId,
        payInfo.zoneId,
        payInfo.partyName,
        payInfo.virtualCurrencyBalance,
        payInfo.customInfo,
        payInfo.gameTradeNo,
        payInfo.paymentTypeName,
        payInfo.additionalParams,
        payInfo.platTradeNo
    )
}



/**
 * This is a positional copy as well. Note that `roleLevel` comes before `roleName` here, unlike in
 * the Product conversion, so the order follows this constructor alone.
 */
fun convert(roleInfo: com.velberia.shiyou.omnisdk.api.entity.RoleInfo): RoleInfo {
    return RoleInfo(
        roleInfo.uid,
        roleInfo.roleId,
        roleInfo.roleLevel,
        roleInfo.roleName,
        roleInfo.roleType,
        roleInfo.roleVipLevel,
        roleInfo.roleFigure,
        roleInfo.roleCreateTime,
        roleInfo.serverId,
        roleInfo.serverName,
        roleInfo.zoneId,
        roleInfo.zoneName,
        roleInfo.accountAgeInGame,
        roleInfo.ageInGame,
        roleInfo.balance,
        roleInfo.gender,
        roleInfo.partyName,
        roleInfo.ext
    )
}

/**
 * The wrapper keeps a reference to the public callback and forwards each call synchronously. The
 * failure `Pair` is passed as is, with the code first and the message second.
 */
fun convert(callback: com.velberia.shiyou.omnisdk.api.callback.ResponseCallback): ResponseCallback {
    return object : ResponseCallback {
        override fun onSuccess() {
            callback.onSuccess()
        }

        override fun onFailure(responseCode: Pair<Int, String>) {
            callback.onFailure(responseCode)
        }
    }
}

/**
 * On success the result JSON string is forwarded untouched, and no parsing happens here.
 */
fun convert(callback: com.velberia.shiyou.omnisdk.api.callback.ResultCallback): ResultCallback {
    return object : ResultCallback {
        override fun onSuccess(resultJson: String) {
            callback.onSuccess(resultJson)
        }

        override fun onFailure(responseCode: Pair<Int, String>) {
            callback.onFailure(responseCode)
        }
    }
}

/**
 * Forwards `showExitUi` unchanged. Whether an exit UI is shown is decided by the caller of
 * `onExit`, not here.
 */
fun convert(callback: com.velberia.shiyou.omnisdk.api.callback.ExitCallback): ExitCallback {
    return object : ExitCallback {
        override fun onExit(showExitUi: Boolean) {
            callback.onExit(showExitUi)
        }
    }
}

/**
 * The ad id is forwarded on both paths, so the listener can match a load result to its request.
 */
fun convert(callback: com.velberia.shiyou.omnisdk.api.callback.AdLoadCallback): AdLoadCallback {
    return object : AdLoadCallback {
        override fun onLoadSucceed(adId: String, adSource: String) {
            callback.onLoadSucceed(adId, adSource)
        }

        override fun onLoadFailed(adId: String, responseCode: Pair<Int, String>) {
            callback.onLoadFailed(adId, responseCode)
        }
    }
}

/**
 * Each of the six ad events is forwarded with identical arguments. `onHaveRewarded` also passes
 * the reward `type` string through.
 */
fun convert(callback: com.velberia.shiyou.omnisdk.api.callback.AdShowCallback): AdShowCallback {
    return object : AdShowCallback {
        override fun onShownSucceed(adId: String, adSource: String) {
            callback.onShownSucceed(adId, adSource)
        }

        override fun onShowFailed(adId: String, responseCode: Pair<Int, String>) {
            callback.onShowFailed(adId, responseCode)
        }

        override fun onClicked(adId: String, adSource: String) {
            callback.onClicked(adId, adSource)
        }

        override fun onClosed(adId: String, adSource: String) {
            callback.onClosed(adId, adSource)
        }

        override fun onHaveRewarded(adId: String, adSource: String, type: String) {
            callback.onHaveRewarded(adId, adSource, type)
        }

        override fun onLeaveActivity(adId: String, adSource: String) {
            callback.onLeaveActivity(adId, adSource)
        }
    }
}

/**
 * The parameter is nullable, but a non-null wrapper is always returned, so the core can call
 * `onEmulator` without a null check. When no callback was given, the event is simply dropped by
 * the safe call.
 */
fun convert(callback: com.velberia.shiyou.omnisdk.api.callback.EmulatorCallback?): EmulatorCallback {
    return object : EmulatorCallback {
        override fun onEmulator(emulatorInfo: String) {
            callback?.onEmulator(emulatorInfo)
        }
    }
}

/**
 * Flattens arbitrary values to strings through `toString()`. A null receiver yields an empty map
 * rather than null. For example, `mapOf("level" to 5, "vip" to true)` becomes `{"level"="5",
 * "vip"="true"}`.
 */
fun Map<String, Any>?.toStringValueMap(): Map<String, String> {
    // A new map is built on every call, so later changes to the source map do not reach the
    // result. `mutableMapOf` keeps insertion order.
    val result = mutableMapOf<String, String>()
    this?.let {
        for ((key, value) in it) {
            // Nested maps or lists are not recursed into. They become their own `toString()` text,
            // such as `"{a=1}"`.
            result[key] = value.toString()
        }
    }
    return result
}

/**
 * The failure side carries only a message string, with no numeric code, unlike the other failure
 * callbacks in this file.
 */
fun convert(notifier: com.velberia.shiyou.omnisdk.api.callback.InitNotifier): InitNotifier {
    return object : InitNotifier {
        override fun onSuccess() {
            notifier.onSuccess()
        }

        override fun onFailure(message: String) {
            notifier.onFailure(message)
        }
    }
}



/**
 * This is the reverse direction to the other enum mappings: internal AccountResult.Type is turned
 * into the public AccountNotifier.Type before it reaches the game.
 */
fun convert(type: AccountResult.Type): AccountNotifier.Type {
    return when (type) {
        AccountResult.Type.LOGIN -> AccountNotifier.Type.LOGIN
        AccountResult.Type.LOGOUT -> AccountNotifier.Type.LOGOUT
        AccountResult.Type.BIND -> AccountNotifier.Type.BIND
        AccountResult.Type.SWITCH -> AccountNotifier.Type.SWITCH
        AccountResult.Type.DELETE -> AccountNotifier.Type.DELETE
        AccountResult.Type.RESTORE -> AccountNotifier.Type.RESTORE
    }
}

/**
 * The argument is the public AccountNotifier and the return value is the project-layer one, which
 * share a simple name. The fully qualified name is what keeps them apart.
 */
fun convert(notifier: AccountNotifier): com.velberia.shiyou.omnisdk.project.callback.AccountNotifier {
    return object : com.velberia.shiyou.omnisdk.project.callback.AccountNotifier {
        override fun onLoginSuccess() {
            notifier.onLoginSuccess()
        }

        override fun onBindSuccess() {
            notifier.onBindSuccess()
        }

        override fun onLogoutSuccess() {
            notifier.onLogoutSuccess()
        }

        override fun onFailure(
            type: AccountResult.Type,
            sdkFailureResult: Pair<Int, String>,
            channelFailureResult: Pair<Int, String>
        ) {
            // The type is translated before forwarding. Both failure pairs, SDK and channel, are
            // passed on as they arrived.
            notifier.onFailure(convert(type), sdkFailureResult, channelFailureResult)
        }

        /**
         * `forceLogout` is forwarded unchanged, so the game decides how to react to the kick.
         */
        override fun onKickedOut(forceLogout: Boolean) {
            notifier.onKickedOut(forceLogout)
        }

        override fun onSwitchSuccess() {
            notifier.onSwitchSuccess()
        }

        override fun onDeleteSuccess() {

        }

        override fun onRestoreSuccess() {

        }
    }
}

/**
 * Orders coming back from the core pass through `convert(order)`. A null order therefore reaches
 * the game as an Order with empty strings.
 */
fun convert(notifier: com.velberia.shiyou.omnisdk.api.callback.PayNotifier): PayNotifier {
    return object : PayNotifier {
        override fun onSuccess(
            sdkCodeMsg: Pair<Int, String>,
            order: com.velberia.shiyou.omnisdk.core.entity.Order?
        ) {
            notifier.onSuccess(sdkCodeMsg, convert(order))
        }

        override fun onFailure(
            sdkCodeMsg: Pair<Int, String>,
            channelCodeMsg: Pair<Int, String>?,
            order: com.velberia.shiyou.omnisdk.core.entity.Order?
        ) {
            // `channelCodeMsg` stays nullable here, while the order is made non-null by the
            // conversion.
            notifier.onFailure(sdkCodeMsg, channelCodeMsg, convert(order))
        }

        override fun onCancel() {
            notifier.onCancel()
        }
    }
}

/**
 * Adapts the public Permission2Callback to the project PermissionCallback. The result JSON string
 * is forwarded without being inspected.
 */
fun convert(callback: Permission2Callback): PermissionCallback {
    return object : PermissionCallback {
        override fun onResult(jsonString: String) {
            callback.onResult(jsonString)
        }
    }
}
