/*
 * Coroutine helpers: postDelayed starts block after timeMillis in a cancellable Job, and
 * resumeIfActive guards resuming.
 */
package com.velberia.shiyou.omnisdk.basic

import kotlin.coroutines.resume

import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

fun CoroutineScope.postDelayed(
    timeMillis: Long,
    block: suspend () -> Unit
): Job = launch {
    delay(timeMillis)
    block.invoke()
}

fun <T> CancellableContinuation<T>.resumeIfActive(value: T) {
    // Inactive means cancelled or already resumed, and resuming an already resumed continuation
    // throws.
    if (isActive) {
        resume(value)
    }
}
