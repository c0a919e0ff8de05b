/*
 * Initialization runs in two steps: register the InitNotifier with setInitNotifier, then call
 * initialize with the InitParams.
 */
package com.velberia.shiyou.omnisdk.project.interfaces

import com.velberia.shiyou.omnisdk.core.entity.InitParams
import com.velberia.shiyou.omnisdk.project.callback.InitNotifier

/**
 * @desc : 初始化
 */
interface IInit {
    fun setInitNotifier(notifier: InitNotifier)
    fun initialize(initParams: InitParams)
}
