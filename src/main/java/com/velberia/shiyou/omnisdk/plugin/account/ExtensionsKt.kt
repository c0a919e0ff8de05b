/*
 * Holds small helpers for the account plugin: nullable-Boolean branches that return their receiver
 * for chaining, a throttled click setter, conversion of a channel user map into bind-request keys,
 * and lookups between provider names, numeric account types and icon names.
 */
package com.velberia.shiyou.omnisdk.plugin.account

import android.view.View
import com.velberia.shiyou.omnisdk.basic.toSafeInt
import com.velberia.shiyou.omnisdk.plugin.account.utils.ConfigUtil

operator fun Boolean?.invoke(exe: () -> Unit): Boolean? {
    if (this == true)
        exe()
    return this
}

fun Boolean?.yes(yesAction: () -> Unit): Boolean? {
    if (this == true)
        yesAction()
    return this
}

/**
 * Runs noAction for both false and null, and returns the receiver so calls chain as flag.yes {
 * }.no { }.
 */
fun Boolean?.no(noAction: () -> Unit): Boolean? {
    if (this == true) {
    } else {
        noAction()
    }

    return this
}


/**
 * 防重点击事件
 */

private var lastClickActionTimestamp: Long = 0 //上次点击的时间
@Deprecated(".clicks().debounce(TIME_INTERVAL)")
var View.action: () -> Unit
    get() = {}
    set(value) {
        // The timestamp is shared by every View set through action, so a click on one view within
        // 300 ms of a click on another is dropped.
        setOnClickListener {
            //如果超出限制的点击间隔
            if ((System.currentTimeMillis() - lastClickActionTimestamp) > 300L) {
                lastClickActionTimestamp = System.currentTimeMillis()
                value()
            }

        }
    }


fun Int.isChannelAccountType(): Boolean {
    return this == ConfigUtil.currentChannelAccountType
}


/**
 * Missing or blank values are left out, so {"uid" to "42", "email" to ""} yields only
 * {"identifier" to "42"}.
 */
internal fun Map<String, Any?>.toChannelBindUser(): Map<String, Any> {
    val userId = this["uid"]?.toString()// 用户ID
    val username = this["name"]?.toString()//姓名
    val authCode = this["auth_code"]?.toString()
    val token = this["auth_token"]?.toString()
    val extData = this["ext_data"]?.toString()
    val email = this["email"]?.toString()
    val mobile = this["phone"]?.toString()

    val map = mutableMapOf<String, Any>()
    if (!userId.isNullOrBlank()) map["identifier"] = userId
    if (!username.isNullOrBlank()) map["name"] = username
    if (!authCode.isNullOrBlank()) map["channel_code"] = authCode
    if (!token.isNullOrBlank()) map["channel_token"] = token
    if (!extData.isNullOrBlank()) map["ext_data"] = extData
    if (!email.isNullOrBlank()) map["email"] = email
    if (!mobile.isNullOrBlank()) map["phone_num"] = mobile

    return map
}

/**
 * A missing accountType key yields 0.
 */
internal fun Map<String, String>.retrieveAccountType() = this[ParamsKey.ACCOUNT_TYPE]?.toSafeInt(0) ?: 0

internal fun getAccountTypeValue(provider: String): Int {
    return when (provider) {
        "device" -> 1
        "facebook" -> 3
        "google" -> 4
        "line" -> 23
        else -> 0
    }
}

/**
 * Reverses getAccountTypeValue for its four known types; any other type gives an empty string.
 */
internal fun getProviderValue(accountType: Int): String {
    return when (accountType) {
        1 -> "device"
        3 -> "facebook"
        4 -> "google"
        23 -> "line"
        else -> ""
    }
}

/**
 * Only types 3 and 4 get their own icon name; every other type, including 23, gets the guest icon.
 */
fun getAccountImageDrawable(accountType: Int): String {
    val drawableId = when (accountType) {
        3 -> "omni_account_icon_facebook"
        4 -> "omni_account_icon_google"
        else -> "omni_account_icon_guest"
    }
    return drawableId
}
