/*
 * Gson model that holds one integer read from the JSON field relate_type.
 */
package com.velberia.shiyou.omnisdk.core.entity

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class BoundState(
    @SerializedName("relate_type")
    val boundType:Int = 0
) : Serializable
