/*
 * Listener for connectivity changes; both methods default to doing nothing.
 */
package com.velberia.shiyou.omnisdk.basic.network

interface NetworkStateCallback {
    fun onNetworkAvailable() {}

    fun onNetworkLost() {}
}
