/*
 * Keeps an in-memory registry of subscriptions, each an EventWrapper linking a host class to a
 * FlowWrapper named by its event. add reuses an event's existing flow, so all subscribers of one
 * name share a single MutableSharedFlow. get returns the first wrapper with that name, and the
 * lookups filter the list by host or host class.
 */
package com.velberia.shiyou.omnisdk.core.bus.inline

import android.util.Log
import com.velberia.shiyou.omnisdk.basic.build.DEBUG_MODE
import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * 实时事件订阅、发送管理器
 * */
@PublishedApi
internal object EventManager {
    private val eventList: MutableList<EventWrapper> = mutableListOf()

    fun isRegistered(host: Any): Boolean {
        return eventList.any { it.host == host }
    }

    fun getEventList(hostClass: String): List<EventWrapper> {
        return eventList.filter { it.hostClass == hostClass }
    }

    fun getEventList(host: Any): List<EventWrapper> {
        return eventList.filter { it.host == host }
    }

    /**
     * Wrappers for one event share one flow, so the first match already holds it.
     */
    fun get(event: String) : EventWrapper? {
        return eventList.find { it.flow.event == event }
    }

    fun add(hostClass: String, event: String, paramType: String, isSticky: Boolean = false, callback: (Any?, Any?) -> Unit) {
        // isSticky only matters when this call creates the flow. Later adds reuse the first flow
        // and keep its replay. With replay 1, a new collector gets the last value. The unbounded
        // extra buffer lets emits proceed without waiting for slow collectors.
        val flow = eventList.find { it.flow.event == event }?.flow
            ?: FlowWrapper(
                event = event,
                paramType = paramType,
                flow = MutableSharedFlow(replay = if (isSticky) 1 else 0, extraBufferCapacity = Int.MAX_VALUE)
            )

        val eventWrapper = EventWrapper(
            hostClass = hostClass,
            flow = flow,
            callback = callback
        )
        eventList.add(eventWrapper)
        if (DEBUG_MODE) {
            Log.d("OmniSDK=> FlowBusTag", "add event: $eventWrapper")
        }
    }
}
