/*
 * Immutable value holding a channel name, class name, description, artifactId and version, with
 * equality over all five fields.
 */
package com.velberia.shiyou.omnisdk.core.manager

data class ChannelEntity(
    val channel_name: String,
    val class_name: String,
    val description: String,
    val artifactId: String,
    val version: String
)
