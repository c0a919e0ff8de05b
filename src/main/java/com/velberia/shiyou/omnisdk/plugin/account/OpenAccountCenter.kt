/*
 * Opens the account center by binding OmniAccountMainActivity to the given activity with argument
 * 0.
 */
package com.velberia.shiyou.omnisdk.plugin.account

import android.app.Activity
import com.velberia.shiyou.omnisdk.plugin.account.view.OmniAccountMainActivity

fun openAccountCenter(activity: Activity): Unit =
    OmniAccountMainActivity.bind(activity, 0)
