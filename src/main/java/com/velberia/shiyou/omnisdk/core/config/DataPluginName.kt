/*
 * Names the data-reporting plugins as constant lowercase string keys, so callers share one
 * spelling for each.
 */
package com.velberia.shiyou.omnisdk.core.config

object DataPluginName {
    const val GDT = "gdt"
    const val APPLOG = "applog"
    const val KWAIMONITOR = "kwaimonitor"
    const val GISM = "gism"
    const val THINKING = "thinking"
    const val HIO = "hio"
    const val WHALE = "whale"
    const val REYUN = "reyun"
}
