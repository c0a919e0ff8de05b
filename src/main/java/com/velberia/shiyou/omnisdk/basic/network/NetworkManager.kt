/*
 * Process-wide singleton that turns system connectivity callbacks into onNetworkAvailable and
 * onNetworkLost calls on registered NetworkStateCallback listeners. The system callback is
 * registered lazily when the first listener is added and unregistered when the last is removed,
 * with networkCallbackRegistered tracking which state applies. On Android N and above a
 * default-network callback re-checks the INTERNET capability on each change; below N a plain
 * request callback forwards available and lost directly. Only the Context passed to the first
 * getInstance call is used; later calls return the existing instance.
 */
package com.velberia.shiyou.omnisdk.basic.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build
import android.util.Log
import com.velberia.shiyou.omnisdk.basic.build.DEBUG_MODE
import java.util.concurrent.CopyOnWriteArrayList

class NetworkManager private constructor(context: Context) {
    private val cm: ConnectivityManager
    // Copy-on-write, as the system callback thread walks it while listeners come and go
    private val callbacks = CopyOnWriteArrayList<NetworkStateCallback>()
    /**
     * True only while one of the two system callbacks is registered, so registration is never
     * repeated.
     */
    private var networkCallbackRegistered = false
    /**
     * Used on API N and above; every event re-derives state from the network's current
     * capabilities.
     */
    private val networkCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            super.onAvailable(network)
            notifyNetworkState(network)
        }

        override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {
            super.onCapabilitiesChanged(network, networkCapabilities)
            notifyNetworkState(network)
        }

        override fun onLost(network: Network) {
            super.onLost(network)
            notifyNetworkState(network)
        }
    }

    init {
        cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    }

    // Kept as a single instance so the same callback that was registered can be unregistered
    private val lollipopCallback: ConnectivityManager.NetworkCallback =
        object : ConnectivityManager.NetworkCallback() {
            // Forwards each event straight to every listener without looking at capabilities.
            override fun onAvailable(network: Network) {
                if (DEBUG_MODE) {
                    Log.d("OmniSDK=> $TAG", "lollipopCallback onAvailable")
                }
                for (cb in callbacks) {
                    cb.onNetworkAvailable()
                }
            }

            override fun onLost(network: Network) {
                if (DEBUG_MODE) {
                    Log.d("OmniSDK=> $TAG", "lollipopCallback onLost")
                }
                for (cb in callbacks) {
                    cb.onNetworkLost()
                }
            }
        }

    private fun notifyNetworkState(network: Network) {
        if (DEBUG_MODE) {
            Log.d("OmniSDK=> $TAG", "notifyNetworkState network: $network")
        }
        // After onLost the capabilities may be null; null capabilities and a network lacking
        // INTERNET both count as lost.
        val nc = cm.getNetworkCapabilities(network)
        if (nc != null && nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
            for (cb in callbacks) {
                cb.onNetworkAvailable()
            }
        } else {
            for (cb in callbacks) {
                cb.onNetworkLost()
            }
        }
    }

    private fun registerNetworkCallback() {
        if (DEBUG_MODE) {
            Log.d("OmniSDK=> $TAG", "registerNetworkCallback")
        }
        // Registers only once, and only when at least one listener exists.
        if (networkCallbackRegistered || callbacks.size <= 0) {
            return
        }
        // Set before registering; the catch below clears it if the system call throws.
        networkCallbackRegistered = true
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                cm.registerDefaultNetworkCallback(networkCallback)
                if (DEBUG_MODE) {
                    Log.d("OmniSDK=> $TAG", "registerNetworkCallback >=N")
                }
            } else {
                val builder = NetworkRequest.Builder()
                cm.registerNetworkCallback(builder.build(), lollipopCallback)
                if (DEBUG_MODE) {
                    Log.d("OmniSDK=> $TAG", "registerNetworkCallback <N")
                }
            }
        } catch (e: Exception) {
            // Not registered, so the next listener added tries again.
            networkCallbackRegistered = false
            if (DEBUG_MODE) {
                e.printStackTrace()
            }
        }
    }

    private fun unregisterNetworkCallback() {
        if (DEBUG_MODE) {
            Log.d("OmniSDK=> $TAG", "unregisterNetworkCallback")
        }
        // Unregisters only while registered and once no listeners remain.
        if (!networkCallbackRegistered || callbacks.size != 0) {
            return
        }
        // Cleared even if unregistering throws, so a later add registers afresh.
        networkCallbackRegistered = false
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                cm.unregisterNetworkCallback(networkCallback)
                if (DEBUG_MODE) {
                    Log.d("OmniSDK=> $TAG", "unregisterNetworkCallback >=N")
                }
            } else {
                cm.unregisterNetworkCallback(lollipopCallback)
                if (DEBUG_MODE) {
                    Log.d("OmniSDK=> $TAG", "unregisterNetworkCallback <N")
                }
            }
        } catch (e: Exception) {
            if (DEBUG_MODE) {
                e.printStackTrace()
            }
        }
    }

    fun addCallback(cb: NetworkStateCallback) {
        // Duplicate listeners are ignored; registration is attempted after each new one and does
        // nothing once already registered.
        if (!callbacks.contains(cb)) {
            callbacks.add(cb)
            registerNetworkCallback()
        }
    }

    fun removeCallback(cb: NetworkStateCallback) {
        // Unregistering is attempted only when a listener was actually removed.
        if (callbacks.remove(cb)) {
            unregisterNetworkCallback()
        }
    }

    companion object {
        private const val TAG = "NetworkManager# "

        @Volatile
        private var instance: NetworkManager? = null
        /**
         * Double-checked locking: the volatile read skips the lock once built, and the second
         * check inside stops two threads from each creating an instance.
         */
        fun getInstance(context: Context): NetworkManager =
            instance ?: synchronized(this) {
                instance ?: NetworkManager(context).also { instance = it }
            }
    }
}
