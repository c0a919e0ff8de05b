/*
 * Turns a permission request outcome into a JSON string and sends it on the event bus. The
 * `internal` flag picks the event name: SDK-internal requests and API requests use different
 * names. getPermissionResultJson builds the payload. postPermissionResult looks up the
 * subscription for that name in EventManager and posts to it with zero delay. If no subscription
 * is registered yet, the result is dropped and only a debug log records it.
 */
package com.velberia.shiyou.omnisdk.core.bus.entity

import android.util.Log
import com.velberia.shiyou.omnisdk.basic.build.DEBUG_MODE
import com.velberia.shiyou.omnisdk.core.bus.OmniBus
import com.velberia.shiyou.omnisdk.core.bus.inline.EventManager
import org.json.JSONArray
import org.json.JSONObject

internal fun OmniBus.postPermissionResult(allGranted: Boolean, grantedList: List<String>, deniedList: List<String>, internal: Boolean) {
    if (internal) {
        val permissionResultJson = getPermissionResultJson(allGranted, grantedList, deniedList)
        val wrapper = EventManager.get(PermissionEventType.internal)
        val logMessage = "event=$wrapper, data=$permissionResultJson (${String::class.java.name}), delay=0L"
        // A null wrapper means nothing has called EventManager.add for this event name, so there
        // is nothing to post to.
        if (wrapper == null) {
            if (DEBUG_MODE) {
                Log.d("OmniSDK=> FlowBusTag", "post fail, logMessage: $logMessage")
            }
        } else {
            if (DEBUG_MODE) {
                Log.d("OmniSDK=> FlowBusTag", "post success, logMessage: $logMessage")
            }
            wrapper.post(permissionResultJson, 0L)
        }
    } else {
        val permissionResultJson = getPermissionResultJson(allGranted, grantedList, deniedList)
        val wrapper = EventManager.get(PermissionEventType.result)
        val logMessage = "event=$wrapper, data=$permissionResultJson (${String::class.java.name}), delay=0L"
        if (wrapper == null) {
            if (DEBUG_MODE) {
                Log.d("OmniSDK=> FlowBusTag", "post fail, logMessage: $logMessage")
            }
        } else {
            if (DEBUG_MODE) {
                Log.d("OmniSDK=> FlowBusTag", "post success, logMessage: $logMessage")
            }
            wrapper.post(permissionResultJson, 0L)
        }
    }
}

/**
 * For example, false, ["CAMERA"], [] gives
 * {"allGranted":false,"grantedList":["CAMERA"],"deniedList":[]}, the shape described in
 * PermissionEventType.
 */
fun getPermissionResultJson(allGranted: Boolean, grantedList: List<String>, deniedList: List<String>) : String {
    val json = JSONObject().apply {
        put("allGranted", allGranted)
        put("grantedList", JSONArray(grantedList))
        put("deniedList", JSONArray(deniedList))
    }
    return json.toString()
}
