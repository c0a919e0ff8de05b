/*
 * Feature names a channel can be asked about; login, pay and share each have a standalone and an
 * integrated form.
 */
package com.velberia.shiyou.omnisdk.core.config

/**
 * Functions a channel reports through isSupported(name): SINGLETON_* means the channel alone does
 * it, INTEGRATED_* that it runs inside the SDK's own flow.
 */
enum class ChannelFunctionName {
    SINGLETON_LOGIN, INTEGRATED_LOGIN, SWITCH_ACCOUNT, SINGLETON_PAY, INTEGRATED_PAY, SINGLETON_SHARE, INTEGRATED_SHARE
}
