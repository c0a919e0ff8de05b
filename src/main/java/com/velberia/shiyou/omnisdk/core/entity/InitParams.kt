/*
 * Startup settings for the SDK.
 */
package com.velberia.shiyou.omnisdk.core.entity

/**
 * Omni-SDK初始化参数
 */
data class InitParams(
    val debug: Boolean,// 是否开启调试模式
    val environment: String // 服务器环境名称
) {
    companion object {
        /**
         * Builds a new instance on every read, with debug off and an empty environment.
         */
        val defaultValue: InitParams
            get() = InitParams(
                false,
                ""
            )
    }
}
