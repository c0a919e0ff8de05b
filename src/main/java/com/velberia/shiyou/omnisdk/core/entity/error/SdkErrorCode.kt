/*
 * Lists the SDK's error kinds, each pairing a fixed numeric code with a message, and turns any of
 * them into an SdkError with that code and message.
 */
package com.velberia.shiyou.omnisdk.core.entity.error

enum class SdkErrorCode(val value: Int, val message: String) {

    UNKNOWN_ERROR(1000, "未知错误"),
    USER_CANCELLED(1001, "用户取消操作"),
    NETWORK_ERROR(1002, "网络错误"),
    INVALID_ARGUMENT(1003, "参数不合法"),
    FUNCTION_NOT_SUPPORTED(1004, "功能不支持"),
    SERVER_ERROR(1005, "服务器错误"),
    CHANNEL_ERROR(1006, "渠道侧 SDK 错误"),
    PERMISSION_MISSING_ERROR(1007, "权限缺失错误"),
    /**
     * Ad failures use codes from 5000; general errors use the 1000 range.
     */
    LOAD_AD_FAIL(5000, "广告资源加载失败"),
    SHOW_AD_FAIL(5001, "广告展示失败"),
    ;

    fun convertError(userInfo: Map<Int, String>? = null): SdkError {
        return SdkError(this.value, this.message, userInfo)
    }

}
