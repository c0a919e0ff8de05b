/*
 * Payment calls report results through the PayNotifier set by setPayNotifier; pay starts a
 * purchase for one Product, and restoreNotify re-notifies pending orders.
 */
package com.velberia.shiyou.omnisdk.project.interfaces

import android.app.Activity
import com.velberia.shiyou.omnisdk.core.entity.Product
import com.velberia.shiyou.omnisdk.project.callback.PayNotifier

/**
 * @desc : 支付
 */
interface IPay {
    fun setPayNotifier(notifier: PayNotifier)
    // 支付
    fun pay(activity: Activity, product: Product)
    // 补单
    fun restoreNotify(activity: Activity)
}
