/*
 * Small Context and Activity helpers that report failures as booleans instead of exceptions. Stack
 * traces are printed only in DEBUG_MODE.
 */
@file:JvmName("ContextExtensionsKt")

package com.velberia.shiyou.omnisdk.basic

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Log
import com.velberia.shiyou.omnisdk.basic.build.DEBUG_MODE

/**
 * Receiver form of the null check; unlike the function below, it never logs.
 */
fun Any?.checkNotNull(): Boolean = this != null

/**
 * @param printLog logs the null value in DEBUG_MODE.
 */
fun checkNotNull(any: Any?, printLog: Boolean = false): Boolean {
    if (any == null && printLog && DEBUG_MODE) Log.d("OmniSDK=> checkNotNull", "value is null")
    return any != null
}

/**
 * Starts [intent] and returns false instead of throwing when no activity takes it. A context that
 * is no activity starts it in a new task.
 */
fun Context.startSafeActivity(intent: Intent): Boolean = try {
    // Starting an activity from a context that is not an activity throws without
    // FLAG_ACTIVITY_NEW_TASK. The flag is added to the caller's own intent, which is changed in
    // place.
    if (this !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    startActivity(intent)
    true
} catch (e: Exception) {
    if (DEBUG_MODE) e.printStackTrace()
    false
}

/**
 * Same catch-all as startSafeActivity; no flag is needed, because the receiver is always an
 * activity.
 */
fun Activity.startSafeActivityForResult(intent: Intent, requestCode: Int): Boolean = try {
    startActivityForResult(intent, requestCode)
    true
} catch (e: Exception) {
    if (DEBUG_MODE) e.printStackTrace()
    false
}
