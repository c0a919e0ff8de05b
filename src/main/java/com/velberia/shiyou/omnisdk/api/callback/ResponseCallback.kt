/*
 * Game-facing outcome of an SDK operation that yields no data.
 */
package com.velberia.shiyou.omnisdk.api.callback

/** 无返回数据的操作结果回调，如分享、评分 */
interface ResponseCallback {
    fun onSuccess()

    /** responseCode 为错误码和错误信息 */
    fun onFailure(responseCode: Pair<Int, String>)
}
