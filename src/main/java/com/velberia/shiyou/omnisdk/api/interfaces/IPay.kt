package com.velberia.shiyou.omnisdk.api.interfaces

import android.app.Activity

import com.velberia.shiyou.omnisdk.api.callback.PayNotifier
import com.velberia.shiyou.omnisdk.api.entity.Product

interface IPay {

    /**
     * 支付
     * @param activity
     * @param product
     */
    fun pay(activity: Activity, product: Product)

    /**
     * Takes a non-null listener; pay itself returns nothing.
     */
    fun setPayNotifier(notifier: PayNotifier)

    fun restoreNotify(activity: Activity)

}
