/*
 * Gathers the lifecycle, account, pay, share, permission, action, ad, data-monitor and support
 * interfaces into the single contract a channel implements. It adds one channel-specific method
 * for payment data, and Channel provides defaults for all of them.
 */
package com.velberia.shiyou.omnisdk.core.channel

import android.app.Activity

import com.velberia.shiyou.omnisdk.core.entity.Product
import com.velberia.shiyou.omnisdk.core.interfaces.IAccount
import com.velberia.shiyou.omnisdk.core.interfaces.IAction
import com.velberia.shiyou.omnisdk.core.interfaces.IActivityLifeCycle
import com.velberia.shiyou.omnisdk.core.interfaces.IAd
import com.velberia.shiyou.omnisdk.core.interfaces.IApplicationLifeCycle
import com.velberia.shiyou.omnisdk.core.interfaces.IDataMonitor
import com.velberia.shiyou.omnisdk.core.interfaces.IPay
import com.velberia.shiyou.omnisdk.core.interfaces.IPermission
import com.velberia.shiyou.omnisdk.core.interfaces.IShare
import com.velberia.shiyou.omnisdk.core.interfaces.ISupported

interface IChannel :
    IApplicationLifeCycle,
    IActivityLifeCycle,
    IAccount,
    IPay,
    IShare,
    IPermission,
    IAction,
    IAd,
    IDataMonitor,
    ISupported {

    /**
     * The super<IDataMonitor> qualifier selects that interface's default body for this call.
     */
    override fun onDelayReportActive(activity: Activity) {
        super<IDataMonitor>.onDelayReportActive(activity)
    }

    /**
     * Channel returns an empty string here when a channel has no extra payment data.
     */
    fun getChannelPayExtInfo(product: Product): String
}
