@file:JvmName("ToastUtilsKt")

package com.velberia.shiyou.omnisdk.basic

import android.app.Activity
import android.content.Context
import android.view.View

/**
 * 吐司扩展方法
 */

fun String.showShortToast(activity: Activity?){
   // The overload is chosen by the receiver's static type: an Activity typed as Context goes
   // through the main-thread post, not runOnUiThread.
   ToastUtils.showShort(activity, this)
}

fun String.showShortToast(context: Context?){
    ToastUtils.showShort(context, this)
}

fun String.showShortToast(view: View?){
    ToastUtils.showShort(view, this)
}

fun String.showLongToast(activity: Activity?){
    ToastUtils.showLong(activity, this)
}

fun String.showLongToast(context: Context?){
    ToastUtils.showLong(context, this)
}

fun String.showLongToast(view: View?){
    ToastUtils.showLong(view, this)
}
