/*
 * Immutable record for one plugin entry; ProjectModel keeps a list of these in its plugin
 * property.
 */
package com.velberia.shiyou.omnisdk.core.manager

data class PluginEntity(
        val plugin_name : String,
        val is_account : Boolean,
        val account_type : Int,
        val class_name : String,
        val description : String,
        val artifactId : String,
        val version : String
)
