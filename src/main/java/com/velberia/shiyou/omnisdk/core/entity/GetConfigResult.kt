/*
 * App and channel config maps from a config response.
 */
package com.velberia.shiyou.omnisdk.core.entity

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class GetConfigResult(
    @SerializedName("appConfig") val appConfig: Map<String, Any>? = null,
    @SerializedName("channelConfig") val channelConfig: Map<String, Any>? = null
) : Serializable {
    /**
     * Channel entries override app entries on duplicate keys; null maps count as empty.
     */
    val resultMap: Map<String, Any>
        get() = appConfig.orEmpty() + channelConfig.orEmpty()
}
