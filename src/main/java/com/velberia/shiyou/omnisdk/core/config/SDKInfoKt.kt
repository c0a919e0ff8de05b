/*
 * Holds the project configuration JSON file name as a top-level constant.
 */
@file:JvmName("SDKInfoKt")

package com.velberia.shiyou.omnisdk.core.config

const val PROJECT_CONFIG = "project_config.json"
