/*
 * Reports the connection state of the device from ConnectivityManager and TelephonyManager.
 * PlatformUtils.is23OrHigher chooses between the Network APIs of API 23 and the older NetworkInfo
 * APIs. getConnectedNetworkType combines the separate checks into one code, and isConnectedNet
 * makes the same check as isConnected but also returns a reason text. Each check returns false
 * when the context check fails, when a service is missing, or when an exception is caught. None of
 * them tests whether the internet can actually be reached.
 */
package com.velberia.shiyou.omnisdk.basic

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.telephony.TelephonyManager
import android.util.Log
import com.velberia.shiyou.omnisdk.basic.build.DEBUG_MODE

internal object NetworkUtils {

    private const val TAG = "NetworkUtils# "

    /**
     * Do not check internet available!
     *
     * @return 0: NO Network; 1: WiFi; 2: Data Network; 3: Other Network
     */
    fun getConnectedNetworkType(context: Context): Int {
        // Wi-Fi is tested before mobile data, so a device connected to both reports 1. A
        // connection that is neither Wi-Fi nor mobile data gives 3.
        return if (isConnected(context)) {
            when {
                isWifiConnected(context) -> 1
                isPhoneDataConnected(context) -> 2
                else -> 3
            }
        } else {
            0
        }
    }

    @SuppressLint("MissingPermission")
    fun isConnected(context: Context): Boolean {
        if (!checkNotNull(context)) {
            return false
        }
        return try {
            val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE)
            if (connectivity != null) {
                connectivity as ConnectivityManager
                // On API 23 and above, the active network counts as connected only while it is
                // still listed in allNetworks. Older releases use activeNetworkInfo.isConnected
                // instead.
                if (PlatformUtils.is23OrHigher()) {
                    val network = connectivity.activeNetwork ?: return false
                    return connectivity.allNetworks.contains(network)
                } else {
                    val info = connectivity.activeNetworkInfo ?: return false
                    return info.isConnected
                }
            }
            // Reached only when the lookup of the connectivity service returned null.
            false
        } catch (e: Exception) {
            if (DEBUG_MODE) {
                e.printStackTrace()
            }
            false
        }
    }

    @SuppressLint("MissingPermission")
    fun isConnectedNet(context: Context): Pair<Boolean, String> {
        if (!checkNotNull(context)) {
            return Pair(false, "check net context is null")
        }
        // Both values keep their start values unless a branch changes them, so a connected result
        // always carries an empty reason.
        var isConnected = false
        var reason = ""
        try {
            val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE)
            if (connectivity != null) {
                connectivity as ConnectivityManager
                if (PlatformUtils.is23OrHigher()) {
                    val network = connectivity.activeNetwork
                    if (network != null) {
                        isConnected = connectivity.allNetworks.contains(network)
                        if (!isConnected) {
                            reason = "check net activeNetwork connected status false"
                        }
                    } else {
                        reason = "check net activeNetwork connected status false"
                    }
                } else {
                    val info = connectivity.activeNetworkInfo
                    isConnected = info?.isConnected ?: false
                    if (!isConnected) {
                        reason = "check net activeNetworkInfo connected status false"
                    }
                }
            } else {
                reason = "check net connectivity is null"
            }
        } catch (e: Throwable) {
            if (DEBUG_MODE) {
                e.printStackTrace()
            }
            reason = e.message ?: ""
        }
        return Pair(isConnected, reason)
    }

    @SuppressLint("MissingPermission")
    fun isWifiConnected(context: Context): Boolean {
        if (!checkNotNull(context)) {
            return false
        }
        try {
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE)
            if (cm != null) {
                cm as ConnectivityManager
                if (PlatformUtils.is23OrHigher()) {
                    // On API 23 and above, the answer comes from the transport of the active
                    // network, so Wi-Fi counts only when it is the default network. With no active
                    // network, the let block is skipped and false is returned at the end.
                    cm.activeNetwork?.let {
                        if (DEBUG_MODE) {
                            Log.d("OmniSDK=> $TAG", "isWifiConnected activeNetwork: $it")
                        }
                        val networkCapabilities = cm.getNetworkCapabilities(it)
                        return networkCapabilities?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                                ?: false
                    }
                } else {
                    // Before API 23, the Wi-Fi NetworkInfo is asked for directly, whether or not
                    // Wi-Fi is the active network.
                    val networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
                    networkInfo?.let {
                        if (DEBUG_MODE) {
                            Log.d("OmniSDK=> $TAG", "isWifiConnected isConnected: ${it.isConnected}")
                        }
                        return it.isConnected
                    }
                }
            }
        } catch (e: Exception) {
            if (DEBUG_MODE) {
                e.printStackTrace()
            }
        }
        return false
    }

    @SuppressLint("MissingPermission")
    fun isPhoneDataConnected(context: Context): Boolean {
        if (!checkNotNull(context)) {
            return false
        }
        try {
            val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE)
            if (telephonyManager != null) {
                telephonyManager as TelephonyManager
                val dataState = telephonyManager.dataState
                if (DEBUG_MODE) {
                    Log.d("OmniSDK=> $TAG", "isPhoneDataConnected iDataState: $dataState")
                }
                // Any state other than DATA_DISCONNECTED counts as connected, so DATA_CONNECTING
                // and DATA_SUSPENDED also return true.
                return (dataState != TelephonyManager.DATA_DISCONNECTED)
            }
        } catch (e: Exception) {
            if (DEBUG_MODE) {
                e.printStackTrace()
            }
        }
        return false
    }
}
