package com.velberia.shiyou.omnisdk.api.interfaces

import com.velberia.shiyou.omnisdk.api.callback.InitNotifier
import com.velberia.shiyou.omnisdk.api.entity.InitParams

/**
 * setInitNotifier takes a non-null InitNotifier.
 */
interface IInit {

    /**
     * SDK初始化
     */
    fun initialize(initParams: InitParams)

    /**
     * 设置SDK初始化监听
     * @param notifier
     */
    fun setInitNotifier(notifier: InitNotifier)

}
