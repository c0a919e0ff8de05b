/*
 * Game-facing outcome of an SDK operation that returns a JSON string.
 */
package com.velberia.shiyou.omnisdk.api.callback

/** 带 JSON 结果的操作回调，如社交信息、好友列表、邀请 */
interface ResultCallback {
    fun onSuccess(resultJson: String)

    /** responseCode 为错误码和错误信息 */
    fun onFailure(responseCode: Pair<Int, String>)
}
