package com.velberia.shiyou.omnisdk.api.callback

/** 初始化过程结果回调 */
interface InitNotifier {
    /** 初始化失败 */
    fun onFailure(message: String)

    /** 初始化成功 */
    fun onSuccess()
}
