/*
 * Enumerates plugin nodes, each paired with a lowercase pluginName; for several constants, such as
 * OMNI_ACCOUNT and GOOGLE_PAY, the name differs from the enum constant.
 */
package com.velberia.shiyou.omnisdk.project.constant

/**
 * 功能: SDK的节点
 */
enum class PluginNode(val pluginName: String) {

    ALIPAY("alipay"),

    FACEBOOK("facebook"),

    GOOGLE("google"),

    OMNI_ACCOUNT("account"),

    OMNI_PAY("pay"),

    WEIXIN("weixin"),

    GOOGLE_PAY("googlepay"),

    SENTRY("sentry")
}
