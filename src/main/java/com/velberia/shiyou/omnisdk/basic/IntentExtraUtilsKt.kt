/*
 * Extension functions that read one typed extra from an Intent and turn any exception thrown while
 * reading into a fallback. Strings and primitives fall back to the given default, while Bundle,
 * Serializable and Parcelable reads fall back to null. The stack trace is printed only in debug
 * mode. A missing key gives the same fallback as a failed read, so callers cannot tell them apart.
 */
@file:JvmName("IntentExtraUtilsKt")

package com.velberia.shiyou.omnisdk.basic

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable

import com.velberia.shiyou.omnisdk.basic.build.DEBUG_MODE

import java.io.Serializable

// # Intent.getSafeStringExtra
fun Intent.getSafeStringExtra(name: String, defaultValue: String = ""): String = this.let {
    try {
        // A null string is also replaced by defaultValue, whether the key is absent or maps to
        // null.
        getStringExtra(name) ?: defaultValue
    } catch (e: Exception) {
        if (DEBUG_MODE) e.printStackTrace()
        defaultValue
    }
}

// # Intent.getSafeBooleanExtra
fun Intent.getSafeBooleanExtra(name: String, defaultValue: Boolean = false): Boolean = this.let {
    try {
        // getBooleanExtra already returns defaultValue for a missing key, so the try only adds the
        // fallback for exceptions thrown while reading.
        getBooleanExtra(name, defaultValue)
    } catch (e: Exception) {
        if (DEBUG_MODE) e.printStackTrace()
        defaultValue
    }
}

// # Intent.getSafeIntExtra
fun Intent.getSafeIntExtra(name: String, defaultValue: Int = 0): Int = this.let {
    try {
        getIntExtra(name, defaultValue)
    } catch (e: Exception) {
        if (DEBUG_MODE) e.printStackTrace()
        defaultValue
    }
}

// # Intent.getSafeLongExtra
fun Intent.getSafeLongExtra(name: String, defaultValue: Long = 0L): Long = this.let {
    try {
        getLongExtra(name, defaultValue)
    } catch (e: Exception) {
        if (DEBUG_MODE) e.printStackTrace()
        defaultValue
    }
}

// # Intent.getSafeFloatExtra
fun Intent.getSafeFloatExtra(name: String, defaultValue: Float = 0F): Float = this.let {
    try {
        getFloatExtra(name, defaultValue)
    } catch (e: Exception) {
        if (DEBUG_MODE) e.printStackTrace()
        defaultValue
    }
}

// # Intent.getSafeBundleExtra
fun Intent.getSafeBundleExtra(name: String): Bundle? = this.let {
    try {
        getBundleExtra(name)
    } catch (e: Exception) {
        if (DEBUG_MODE) e.printStackTrace()
        null
    }
}

// # Intent.getSafeSerializableExtra
fun Intent.getSafeSerializableExtra(name: String): Serializable? = this.let {
    try {
        // The explicit return leaves the whole function from inside the let lambda and gives the
        // same value the expression would.
        return getSerializableExtra(name)
    } catch (e: Exception) {
        if (DEBUG_MODE) e.printStackTrace()
        null
    }
}

// # Intent.getSafeParcelableExtra
inline fun <reified T : Parcelable> Intent.getSafeParcelableExtra(name: String): T? = this.let {
    try {
        // Because the function is inline with a reified T, this body, including the try, is copied
        // into each caller.
        getParcelableExtra<T>(name)
    } catch (e: Exception) {
        if (DEBUG_MODE) e.printStackTrace()
        null
    }
}
