/*
 * Extension shortcut that delegates to DeviceUtils.getCountryCode with this context.
 */
package com.velberia.shiyou.omnisdk.basic

import android.content.Context

fun Context.getCountryCode(withISO3: Boolean = false): String {
    return DeviceUtils.getCountryCode(this, withISO3)
}
