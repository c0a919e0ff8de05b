/*
 * Turns a view's clicks into a cold Flow. Each collection installs a listener, replacing any
 * existing one, and clears it when collection ends.
 */
@file:JvmName("ViewExtensionsKt")

package com.velberia.shiyou.omnisdk.basic.view

import android.view.View
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

/**
 * The view's clicks while the flow is collected; the click listener is removed when it stops.
 */
fun View.clicks(): Flow<Unit> = callbackFlow {
    setOnClickListener { trySend(Unit) }
    awaitClose { setOnClickListener(null) }
}
