/*
 * Declares payment: starting a purchase for a product and order, and setting up the payment API
 * from a Context.
 */
package com.velberia.shiyou.omnisdk.core.interfaces

import android.app.Activity
import android.content.Context

import com.velberia.shiyou.omnisdk.core.entity.Order
import com.velberia.shiyou.omnisdk.core.entity.Product

interface IPay {
    /**
     * 调起支付接口
     */
    fun pay(activity: Activity, product: Product, order: Order)

    /**
     * 初始化支付API接口
     */
    fun payApi(context: Context)
}
