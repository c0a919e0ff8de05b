/*
 * Starts binding by calling OmniAccountMainActivity.bind with the held activity and a fixed 0.
 */
package com.velberia.shiyou.omnisdk.plugin.account

import android.app.Activity
import com.velberia.shiyou.omnisdk.plugin.account.view.OmniAccountMainActivity

internal class BindAccountTask(private val activity: Activity) {

    fun execute() {
        OmniAccountMainActivity.bind(activity, 0)
    }
}
