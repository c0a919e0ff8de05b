/*
 * These project-level helpers gate SDK init on privacy consent and the process, parse share
 * requests, convert loose values, and drive payment. For payment they build create-order
 * parameters, record trades locally and notify the SDK server. insertTradeDao writes each trade as
 * OPEN. Once a trade is DELIVERED with a notify payload, workerNotifyDelivered resends it through
 * notifyServerDelivered until the server confirms it and it becomes COMPLETE. Every server post
 * goes through postForSGResult, which turns any failure into null, so callers only test the parsed
 * SGResult.
 */
package com.velberia.shiyou.omnisdk.project

import android.app.Activity
import android.content.Context
import android.util.Log

import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.velberia.shiyou.omnisdk.basic.AppUtils
import com.velberia.shiyou.omnisdk.basic.SharePreferenceUtils
import com.velberia.shiyou.omnisdk.basic.build.DEBUG_MODE
import com.velberia.shiyou.omnisdk.basic.network.HttpClient
import com.velberia.shiyou.omnisdk.basic.network.interceptor.RetryInterceptor
import com.velberia.shiyou.omnisdk.basic.network.service.ApiService
import com.velberia.shiyou.omnisdk.basic.toMap
import com.velberia.shiyou.omnisdk.basic.toPlainContent
import com.velberia.shiyou.omnisdk.core.channel.ChannelManager
import com.velberia.shiyou.omnisdk.core.config.SDKInfo
import com.velberia.shiyou.omnisdk.core.db.orderTradeDao
import com.velberia.shiyou.omnisdk.core.db.updateTradeDao
import com.velberia.shiyou.omnisdk.core.entity.Order
import com.velberia.shiyou.omnisdk.core.entity.OrderStatus
import com.velberia.shiyou.omnisdk.core.entity.OrderTrade
import com.velberia.shiyou.omnisdk.core.entity.Product
import com.velberia.shiyou.omnisdk.core.entity.SGResult
import com.velberia.shiyou.omnisdk.core.entity.ShareImageType
import com.velberia.shiyou.omnisdk.core.entity.ShareParam
import com.velberia.shiyou.omnisdk.core.entity.ShareType
import com.velberia.shiyou.omnisdk.core.entity.SupportPlatform
import com.velberia.shiyou.omnisdk.core.entity.User
import com.velberia.shiyou.omnisdk.core.hasOmniPrivacy
import com.velberia.shiyou.omnisdk.core.isShowedPrivacyAgreement
import com.velberia.shiyou.omnisdk.core.manager.InitManager
import com.velberia.shiyou.omnisdk.core.manager.UrlManager
import com.velberia.shiyou.omnisdk.core.service.HttpProxy
import com.velberia.shiyou.omnisdk.core.service.UserAgentInterceptor
import com.velberia.shiyou.omnisdk.core.setShowPrivacyAgreement
import com.velberia.shiyou.omnisdk.project.ui.PrivacyDialogView

import kotlin.math.ceil
import kotlin.math.roundToInt

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.Interceptor

/**
 * Preference key under which the first-installed version string is kept.
 */
private const val firstInstalled = "firstInstalled"

fun canInit(context: Context?): Boolean {
    if (DEBUG_MODE) Log.d("OmniSDK=> SdkProject", "canInit, context: $context")
    // Without a context, initialization is refused.
    if (context == null) {
        return false
    }
    // The stored privacy-agreement flag, which showPrivacyAgreement sets, is passed on to the
    // main-process check.
    val isAgreePrivacy = SharePreferenceUtils.isShowedPrivacyAgreement(context)
    if (DEBUG_MODE) Log.d("OmniSDK=> SdkProject", "canInit, isAgreePrivacy: $isAgreePrivacy")
    return AppUtils.isInMainProcess(context, isAgreePrivacy)
}

fun showPrivacyAgreement(activity: Activity, block: () -> Unit) {
    // Without an Omni privacy policy the dialog is skipped and the agreement is recorded as shown,
    // so canInit later reads it as agreed.
    if (SharePreferenceUtils.isShowedPrivacyAgreement(activity) || !SharePreferenceUtils.hasOmniPrivacy(
            activity
        )
    ) {
        if (!SharePreferenceUtils.hasOmniPrivacy(activity)) {
            SharePreferenceUtils.setShowPrivacyAgreement(activity, true)
        }
        block()
    } else {
        // Here block is handed to the dialog, so it runs only when the dialog calls it.
        PrivacyDialogView(activity, block).show()
    }
}

/**
 * Returns an empty string when nothing was stored yet.
 */
fun SharePreferenceUtils.getFirstInstalled(): String {
    return getString(firstInstalled, "")
}

fun SharePreferenceUtils.setFirstInstalled(version: String) {
    putString(firstInstalled, version)
}

fun String.toPlatformAndShareParam(): Pair<String, ShareParam> {
    // JSON that cannot be parsed gives an empty map. Platform and texts are then empty, and
    // share_type and image_type both read as 0, giving LINK and LOCAL.
    return (this.toMap() ?: mapOf()).toPlatformAndShareParam()
}

fun Map<String, Any?>.toPlatformAndShareParam(): Pair<String, ShareParam> {
    if (DEBUG_MODE) Log.d("OmniSDK=> ParseShareParams", this.toString())
    // platform goes back as the pair's first element, outside ShareParam.
    val platform = this["platform"].anyToString()
    val shareType = try {
        // An index outside the enum throws and falls back to LINK; a missing key reads as 0, the
        // first constant.
        ShareType.values()[this["share_type"].anyToInt()]
    } catch (e: Exception) {
        if (DEBUG_MODE) e.printStackTrace()
        ShareType.LINK
    }
    val title = this["title"].anyToString()
    val content = this["content"].anyToString()
    val url = this["url"].anyToString()
    // Same rule as share_type, with NO as the fallback.
    val imageType = try {
        ShareImageType.values()[this["image_type"].anyToInt()]
    } catch (e: Exception) {
        if (DEBUG_MODE) e.printStackTrace()
        ShareImageType.NO
    }
    val imageUri = this["image_uri"].anyToString()

    // content becomes ShareParam's description and url its link.
    return platform to ShareParam(shareType, title, content, url, imageType, imageUri)
}

/**
 * Null gives default; any other value uses its own toString, so 3.0 gives "3.0".
 */
fun Any?.anyToString(default: String = ""): String {
    return this?.toString() ?: default
}

/**
 * Double and Float truncate (3.9 gives 3); a String must be a plain integer ("3.0" fails); any
 * failure or other type returns default.
 */
fun Any?.anyToInt(default: Int = 0): Int {
    if (this == null) {
        return default
    }
    var value = default
    try {
        // Types not listed, such as a Long 5L, leave value at default.
        when (this) {
            is Int -> value = this
            is Double -> value = this.toInt()
            is Float -> value = this.toInt()
            is String -> value = this.toInt()
            is Boolean -> value = if (this) 1 else 0
        }
    } catch (e: Exception) {
        if (DEBUG_MODE) e.printStackTrace()
    }
    return value
}

suspend fun insertTradeDao(activity: Activity, order: Order, product: Product) {
    // Failures are swallowed, so payment goes on even if the local trade row is not written. New
    // trades start OPEN at step "create".
    runCatching {
        // skuType is stored by ordinal, so reordering SkuType changes what stored rows mean.
        val orderTrade = OrderTrade(
            order.orderId,
            OrderStatus.OPEN.name,
            "create",
            product.skuType.ordinal,
            "",
            "",
            System.currentTimeMillis()
        )

        if (DEBUG_MODE) Log.d("OmniSDK=> OrderPayManager", "create order trade: ${orderTrade}")
        orderTradeDao(activity).insert(orderTrade)
    }.onFailure { if (DEBUG_MODE) it.printStackTrace() }
}

/**
 * tag only labels debug logs.
 */
suspend fun workerNotifyDelivered(tag: String, context: Context) {
    runCatching {
        // Picks only delivered trades that still hold a notify payload; a null list from getAll
        // does nothing.
        orderTradeDao(context).getAll()?.filter {
            (it.orderStatus == OrderStatus.DELIVERED.name) && it.notifyJson.isNotEmpty()
        }?.forEach {
            if (DEBUG_MODE) Log.d("OmniSDK=> $tag", "orderTrade: $it")
            notifyServerDelivered(tag, context, it.notifyJson, it.orderId)
        }
    }.onFailure { if (DEBUG_MODE) it.printStackTrace() }
}

suspend fun notifyServerDelivered(
    tag: String, context: Context, notifyJson: String, orderId: String
): Boolean {
    // Runs on Dispatchers.IO and returns whether the server confirmed delivery.
    return withContext(Dispatchers.IO) {
        // A payload containing "signed_data" is posted as is; any other is first passed through
        // toPlainContent. If toMap cannot parse the result, this throws, and the caller's
        // runCatching ends its loop there.
        val param = if (notifyJson.contains("signed_data")) notifyJson else notifyJson.toPlainContent()
        // addDefault gets false here, as in notifyServerChannelPayed; saveChannelOrderId uses the
        // default form.
        val deliveredResponse = postForSGResult(
            UrlManager.instance.sdkUrl.pay.channelPayNotify,
            HttpProxy.addDefault(param.toMap()!!, false),
            listOf(RetryInterceptor())
        )
        if (DEBUG_MODE) Log.d("OmniSDK=> $tag", "response: $deliveredResponse")
        // Success is judged per platform: CN and XG need the string result "0", EN and SG need the
        // numeric code 0.
        val isSucceed = when (InitManager.instance.supportPlatform) {
            SupportPlatform.OMNI_CN, SupportPlatform.XG -> {
                deliveredResponse?.result == "0"
            }
            SupportPlatform.OMNI_EN, SupportPlatform.SG -> {
                deliveredResponse != null && deliveredResponse.code == 0
            }
        }
        // Only a confirmed trade moves to COMPLETE; a failed one stays DELIVERED, so the next
        // workerNotifyDelivered run posts it again.
        if (isSucceed) {
            updateTradeDao(
                context, orderId, OrderStatus.COMPLETE, ";${OrderStatus.COMPLETE.name}"
            )
        }

        return@withContext isSucceed
    }
}

fun String.convert(): Order {
    // Only the game trade number is set; the other two fields are empty strings.
    return Order("", this, "")
}

/**
 * Null values and empty strings are skipped, so the key is left out rather than sent blank; a
 * present key is overwritten.
 */
fun MutableMap<String, Any>.addParam(name: String, value: Any?) {
    if (value != null) {
        // For example, addParam("zone_id", "") leaves an existing zone_id untouched.
        if (value is String && value.isEmpty()) return
        this[name] = value
    }
}

fun MutableMap<String, Any>.addExtInfo(product: Product) {
    // With no channel, channel_ext_info is left out.
    ChannelManager.instance.channel?.let {
        addParam("channel_ext_info", it.getChannelPayExtInfo(product))
    }
}

// 检测追加完所有参数的产品
fun isProductNotCorrect(product: Product): Boolean {
    // True when any of these five fields is null or empty; role name, price and amount are not
    // checked.
    return product.productId.isNullOrEmpty()
            || product.productDesc.isNullOrEmpty()
            || product.serverId.isNullOrEmpty()
            || product.roleId.isNullOrEmpty()
            || product.gameTradeNo.isNullOrEmpty()
}

/**
 * Keys whose value is null or empty are dropped by addParam, so the server gets only the fields
 * the user and product carry.
 */
fun MutableMap<String, Any>.buildCreateOrderParams(user: User, product: Product) {
    this.addParam("uid", user.authUserId)
    this.addParam("cp_uid", user.cpUid)
    this.addParam("server_id", product.serverId)
    this.addParam("role_id", product.roleId)
    this.addParam("goods_id", product.productId)
    this.addParam("pay_description", product.productDesc)
    this.addParam("access_token", user.tokenId)
    this.addParam("notify_cp_url", product.gameCallbackUrl)
    this.addParam("cp_order_id", product.gameTradeNo)
    // order_type comes from SDKInfo's payChannelCode entry.
    this.addParam("order_type", SDKInfo.getValue("payChannelCode"))
    this.addParam("type", "create-order")
    this.addParam("channel_app_id", SDKInfo.omniChannelAppId)
    this.addParam("zone_id", product.zoneId)
    this.addParam("role_name", product.roleName)
    this.addParam("role_level", product.roleLevel)
    this.addParam("role_vip_level", product.roleVipLevel)
    this.addParam("currency_name", product.currency)
    this.addParam("product_name", product.productName)

    // Quantity rounds up to whole units: payAmount 25.0 at productPrice 10.0 gives 2.5, sent as 3.
    this.addParam("product_quantity", ceil(product.payAmount / product.productPrice).roundToInt())
    this.addParam("product_unit_price", product.productPrice)
    // total_amount and paid_amount both carry payAmount.
    this.addParam("total_amount", product.payAmount)
    this.addParam("paid_amount", product.payAmount)
    this.addParam("custom_info", product.extJson)
    this.addExtInfo(product)
}

suspend fun saveChannelOrderId(payResponse: Map<String, Any>): Boolean {
    val saveResponse = postForSGResult(
        UrlManager.instance.sdkUrl.pay.saveChannelOrderId,
        HttpProxy.addDefault(payResponse),
        emptyList()
    )
    // Any parsed body counts as saved, whatever its code, unlike the channel-pay notify which
    // needs code 0.
    return saveResponse != null
}

suspend fun notifyServerChannelPayed(payResponse: Map<String, Any>): Boolean {
    // Retries through RetryInterceptor, which the save call does not use.
    val notifyServerResponse = postForSGResult(
        UrlManager.instance.sdkUrl.pay.channelPayNotify,
        HttpProxy.addDefault(payResponse, false),
        listOf(RetryInterceptor())
    )

    if (DEBUG_MODE) Log.d("OmniSDK=> OrderPayManager", "response: $notifyServerResponse")
    // Success here needs code 0 on every platform, unlike notifyServerDelivered, which checks
    // result on CN and XG.
    return notifyServerResponse != null && notifyServerResponse.code == 0
}

// Posts the params and parses the body as SGResult; null on any failure or unsuccessful response
private suspend fun postForSGResult(
    url: String, params: Map<String, Any>, interceptors: List<Interceptor>
): SGResult<Any>? {
    // UserAgentInterceptor is always added after the caller's interceptors.
    val client = HttpClient().newBuilder().url(url).params(params)
        .addInterceptors(interceptors + UserAgentInterceptor()).build()
    return runCatching<SGResult<Any>?> {
        val service = client.buildRetrofit(client.buildClient(client.interceptors))
            .create(ApiService::class.java)
        val response = service.post(client.url, client.params)
        // A non-successful HTTP response returns null without reading the body.
        if (!client.isResponseSuccess(response)) return@runCatching null
        val jsonData = client.responseString(response)
        if (DEBUG_MODE) Log.d("OmniSDK=> ${client.tag}", "post-jsonData: $jsonData")
        jsonData?.let {
            // A body Gson cannot map to SGResult yields null instead of throwing.
            try {
                Gson().fromJson<SGResult<Any>>(it, SGResultTypeToken().type)
            } catch (e: JsonParseException) {
                if (DEBUG_MODE) e.printStackTrace()
                null
            } catch (e: Exception) {
                if (DEBUG_MODE) e.printStackTrace()
                null
            }
        }
    }.onFailure {
        if (DEBUG_MODE) it.printStackTrace()
    }.getOrNull()
}
