/*
 * Shared keys for third-party provider parameters, plus SDKInfo-backed flags for guest login,
 * account deletion and dark UI, each looked up with its own default value.
 */
package com.velberia.shiyou.omnisdk.plugin.account

import com.velberia.shiyou.omnisdk.core.config.SDKInfo

const val TP_PROVIDER_KEY: String = "provider"
const val TP_PROVIDER_USER_ID_KEY: String = "provider_user_id"
const val TP_PROVIDER_USER_NAME_KEY: String = "provider_user_name"

/**
 * 账号类型
 */
const val TP_LOGIN_ACCOUNT_TYPE_KEY: String = "app_type"

const val UNSPECIFIED_ACCOUNT_TYPE = 0

internal val SDKInfo.guestEnabled: Boolean get() = getBooleanValue("game_guest_enabled", true)
internal val SDKInfo.guestAutoLoginEnabled: Boolean get() = getBooleanValue("game_guest_auto_login_enabled", true)
/**
 * The cooling-off period is read as a string, with "15" as the default.
 */
internal val SDKInfo.accountDeleteCoolingOffPeriod: String get() = getValue("game_user_delete_hesitation_period", "15")
internal val SDKInfo.gameUIDark: Boolean get() = getBooleanValue("game_ui_dark", false)
internal val SDKInfo.enableDeleteAccount: Boolean get() = getBooleanValue("enable_delete_account", false)


/**
 * 30 × 24 × 60 × 60 = 2,592,000, the number of seconds in 30 days.
 */
internal const val Day_30 = 30 * 24 * 60 * 60
