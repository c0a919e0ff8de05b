/*
 * Category event names matching the key prefixes used in ThinkingEvent.
 */
package com.velberia.shiyou.omnisdk.plugin.thinking

object ThinkingEventName {
    const val LOGIN_CATEGORY_EVENT = "sdk_login"

    const val PAY_CATEGORY_EVENT = "sdk_pay"
}
