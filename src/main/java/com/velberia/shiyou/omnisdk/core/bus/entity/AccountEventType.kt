/*
 * Defines the string names of the account event channels, grouped into API, project and channel
 * layers. AccountEvent.kt passes these names to EventManager.get, so each value must be unique and
 * match the name its channel was registered under.
 */
package com.velberia.shiyou.omnisdk.core.bus.entity

/**
 * 账号相关事件类型
 */
@Retention(AnnotationRetention.SOURCE)
annotation class AccountEventType {
    companion object {
        /**
         * 账号接口类
         */
        const val ApiSuccess = "api_account_success"

        const val ApiFailure = "api_account_failure"

        const val ApiKickedOutSuccess = "api_kicked_out_success"

        /**
         * 账号业务类
         */
        const val ProjectSuccess = "project_account_success"

        const val ProjectFailure = "project_account_failure"

        const val ProjectCancel = "project_account_cancel"

        const val ProjectChannelLogout = "project_account_channel_logout"

        /**
         * 账号桥接类
         */
        const val ChannelSuccess = "channel_account_success"

        const val ChannelFailure = "channel_account_failure"

        const val ChannelCancel = "channel_account_cancel"

        const val ChannelLogout = "channel_account_logout"

        const val ChannelSwitch = "channel_account_switch"
    }
}
