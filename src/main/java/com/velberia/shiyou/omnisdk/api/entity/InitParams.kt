/*
 * Mutable init options; both fields have defaults, so InitParams() needs no arguments.
 */
package com.velberia.shiyou.omnisdk.api.entity

data class InitParams(
    var debug: Boolean = false,
    var environment: String = ""
)
