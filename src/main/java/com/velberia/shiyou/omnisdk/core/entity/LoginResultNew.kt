/*
 * Holds a login response that Gson fills from the JSON keys named in each @SerializedName. Because
 * it is Serializable, the whole object can also be passed through Java serialization.
 */
package com.velberia.shiyou.omnisdk.core.entity

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Only supportLoginType and providerAccountInfos have no default and are var, so Kotlin callers
 * must always pass both. Every other field falls back to an empty string, zero or null when a
 * Kotlin caller leaves it out.
 */
data class LoginResultNew constructor(
    @SerializedName("userId")
    val userId: String = "",
    @SerializedName("providerUserName")
    val providerUserName: String = "",
    @SerializedName("state")
    val state: Int = 0,
    @SerializedName("supportLoginType")
    var supportLoginType: List<String>,
    @SerializedName("providerAccountInfos")
    var providerAccountInfos: Map<String, ProviderAccountInfo>,
    @SerializedName("token")
    val token: String = "",
    @SerializedName("certification")
    val certification: String? = null,
    @SerializedName("extData")
    val extData: Any? = null,
    @SerializedName("currentProvider")
    val currentProvider: String = "",
) : Serializable
