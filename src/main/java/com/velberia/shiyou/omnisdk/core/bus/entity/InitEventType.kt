/*
 * Defines the two string keys for initialization results, with a source-only StringDef limiting
 * annotated values to them.
 */
package com.velberia.shiyou.omnisdk.core.bus.entity

import androidx.annotation.StringDef

@StringDef(
    value = [
        InitEventType.Success,
        InitEventType.Failure,
    ]
)
@Retention(AnnotationRetention.SOURCE)
annotation class InitEventType {
    companion object {
        const val Success = "project_init_success"
        const val Failure = "project_init_failure"
    }
}
