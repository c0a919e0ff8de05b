/*
 * Immutable project record whose plugin and channel lists default to empty, while project stays
 * untyped.
 */
package com.velberia.shiyou.omnisdk.core.manager

data class ProjectModel (
        val package_name : String,
        val version : String,
        val support :String,
        val plugin : List<PluginEntity> = emptyList(),
        val channel : List<ChannelEntity> = emptyList(),
        val project :Any
)
