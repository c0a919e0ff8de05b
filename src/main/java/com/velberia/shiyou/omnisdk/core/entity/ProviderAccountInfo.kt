package com.velberia.shiyou.omnisdk.core.entity

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * A third-party account linked to the user, keyed by provider in LoginResultNew.
 */
data class ProviderAccountInfo(
    @SerializedName("userName") val userName: String? = null
) : Serializable
