/*
 * Pairs a MutableSharedFlow with an event name and parameter-type string, and passes collect and
 * emit straight through to that flow.
 */
package com.velberia.shiyou.omnisdk.core.bus.inline

import kotlinx.coroutines.flow.MutableSharedFlow

data class FlowWrapper<T>(
    val event: String,
    val paramType: String,
    val flow: MutableSharedFlow<T>
) {
    suspend inline fun collect(noinline action: suspend (value: T) -> Unit): Nothing = flow.collect(action)
    suspend fun emit(value: T) = flow.emit(value)
}
