/*
 * Gson-serialized event record whose fields map to snake_case JSON keys such as order_id and
 * sdk_version.
 */
package com.velberia.shiyou.omnisdk.core.entity

import com.google.gson.annotations.SerializedName
import com.velberia.shiyou.omnisdk.basic.build.SDK_VERSION

data class DataEvent(
    @SerializedName("event")
    val event: String,
    @SerializedName("uid")
    var uid: String,
    @SerializedName("order_id")
    val orderId: String,
    @SerializedName("order_status")
    var orderStatus: String,
    @SerializedName("sdk_version")
    val sdkVersion: String,
    @SerializedName("timestamp")
    val timestamp: Long,
    @SerializedName("detail")
    var detail: Map<String, String>,
) {

    /**
     * Lets callers leave out the SDK version: it passes SDK_VERSION as sdkVersion and forwards the
     * other six arguments in order.
     */
    constructor(
        event: String,
        uid: String,
        orderId: String,
        orderStatus: String,
        timestamp: Long,
        detail: Map<String, String>
    ) : this(
        event, uid, orderId, orderStatus, SDK_VERSION, timestamp, detail
    )
}
