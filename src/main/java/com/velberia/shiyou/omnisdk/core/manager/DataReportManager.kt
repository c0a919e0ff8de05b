package com.velberia.shiyou.omnisdk.core.manager

import com.velberia.shiyou.omnisdk.core.plugin.Plugin
import com.velberia.shiyou.omnisdk.core.plugin.PluginManager

/**
 * 根据限定条件找到对应插件
 */
private inline fun <reified T : Plugin> filterPlugins(
    includePluginNames: Set<String>?,
    excludePluginNames: Set<String>?
): Set<T> =
    PluginManager.instance.allPlugin.filter { it.value is T }.run {
        // The include set takes priority over the exclude set. If both are null or empty, nothing
        // matches. Example: keys {a,b,c} with include {b,x} give {b}.
        val toSet = when {
            // 优先进行包含查询
            includePluginNames.isNullOrEmpty().not() -> keys.intersect(includePluginNames!!)
            // 不存在包含查询则进行排除查询
            excludePluginNames.isNullOrEmpty().not() -> keys.subtract(excludePluginNames!!)
            // 排除和包含都未指定，则返回空集合
            else -> emptySet()
        }
        // LinkedHashSet keeps the map's order, and entries were already filtered by type T before
        // the cast.
        toSet.mapTo(LinkedHashSet()) { this[it] as T }
    }
