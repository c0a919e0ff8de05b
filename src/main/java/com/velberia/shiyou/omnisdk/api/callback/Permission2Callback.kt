package com.velberia.shiyou.omnisdk.api.callback

/**
 * 权限请求回调
 * @param jsonString 权限请求结果
 */
interface Permission2Callback {
    /**
     * Receives the whole request result as one JSON string.
     */
    fun onResult(jsonString: String)
}
