/*
 * Extension functions on String that pass the receiver, as a resource name, and a Context to the
 * matching RIdUtils lookup, returning an id, drawable, color, string, int or dimension.
 * Int.getErrorString builds a resource name from a prefix and the number, then resolves it as a
 * string through the application context held by ApplicationContextProvider.
 */
package com.velberia.shiyou.omnisdk.basic

import android.content.Context
import android.graphics.drawable.Drawable

import com.velberia.shiyou.omnisdk.basic.build.DEBUG_MODE

/**
 * 获取 layoutId
 */
@Deprecated("废弃：直接使用 R.*.* 的方法")
fun String.getLayoutId(context: Context): Int {
    // The receiver string is the resource name and goes second, after the context. This order is
    // the same for every wrapper below.
    return RIdUtils.getLayoutId(context, this)
}

/**
 * 获取 id
 */
@Deprecated("废弃：直接使用 R.*.* 的方法")
fun String.getId(context: Context): Int {
    return RIdUtils.getId(context, this)
}

/**
 * 获取 styleId
 */
@Deprecated("废弃：直接使用 R.*.* 的方法")
fun String.getStyleId(context: Context): Int {
    return RIdUtils.getStyleId(context, this)
}

/**
 * 获取 drawableId
 */
@Deprecated("废弃：直接使用 R.*.* 的方法")
fun String.getDrawableId(context: Context): Int {
    return RIdUtils.getDrawableId(context, this)
}

/**
 * 获取 drawable
 */
@Deprecated("废弃：直接使用 R.*.* 的方法")
fun String.getDrawable(context: Context): Drawable {
    return RIdUtils.getDrawable(context, this)
}

/**
 * 获取 colorId
 */
@Deprecated("废弃：直接使用 R.*.* 的方法")
fun String.getColorId(context: Context): Int {
    return RIdUtils.getColorId(context, this)
}

/**
 * 获取 color
 */
@Deprecated("废弃：直接使用 R.*.* 的方法")
fun String.getColor(context: Context): Int {
    return RIdUtils.getColor(context, this)
}

/**
 * 获取 stringId
 */
@Deprecated("废弃：直接使用 R.*.* 的方法")
fun String.getStringId(context: Context): Int {
    return RIdUtils.getStringId(context, this)
}

/**
 * 获取 string
 */
@Deprecated("废弃：直接使用 R.*.* 的方法")
fun String.getString(context: Context): String {
    return RIdUtils.getString(context, this)
}

/**
 * 获取 int
 */
@Deprecated("废弃：直接使用 R.*.* 的方法")
fun String.getInt(context: Context): Int {
    return RIdUtils.getInt(context, this)
}

/**
 * 获取 animId
 */
@Deprecated("废弃：直接使用 R.*.* 的方法")
fun String.getAnimId(context: Context): Int {
    return RIdUtils.getAnimId(context, this)
}

/**
 * 获取 dimenId
 */
@Deprecated("废弃：直接使用 R.*.* 的方法")
fun String.getDimenId(context: Context): Int {
    return RIdUtils.getDimenId(context, this)
}

/**
 * 获取 dimen
 */
@Deprecated("废弃：直接使用 R.*.* 的方法")
fun String.getDimen(context: Context): Float {
    return RIdUtils.getDimen(context, this)
}

/**
 * 获取错误String
 */
@Deprecated("废弃：直接使用 R.*.* 的方法")
fun Int.getErrorString(errorNamePrefix: String): String {
    // Starts empty so that a failed lookup returns an empty string instead of throwing.
    var errorString = ""
    try {
        // For example, prefix "pay" and receiver 404 give the name "pay_404". If autoContext is
        // null, the !! throws a NullPointerException, which the catch below handles.
        errorString = (errorNamePrefix + "_" + this).getString(ApplicationContextProvider.autoContext!!)
    } catch (e: Exception) {
        // Errors are caught as well as Exceptions. Either way the stack trace is printed only in
        // DEBUG_MODE; otherwise the failure is swallowed silently.
        if(DEBUG_MODE) e.printStackTrace()
    }catch (e: Error) {
        if(DEBUG_MODE) e.printStackTrace()
    }
    return errorString
}
