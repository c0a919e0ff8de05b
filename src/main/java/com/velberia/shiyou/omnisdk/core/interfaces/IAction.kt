/*
 * A channel implements these extra actions; onExit answers through an ExitCallback such as
 * ChannelExitCallback, where true means the channel handled exit itself.
 */
package com.velberia.shiyou.omnisdk.core.interfaces

import android.app.Activity
import android.content.Context

import com.velberia.shiyou.omnisdk.core.callback.inner.ExitCallback
import com.velberia.shiyou.omnisdk.core.callback.inner.ResponseCallback

/**
 * Channel actions beside account and pay.
 */
interface IAction {
    fun onExit(activity: Activity, callback: ExitCallback)

    fun openUserCenter(context: Context)

    fun showScoreDialog(context: Context, callback: ResponseCallback)
}
