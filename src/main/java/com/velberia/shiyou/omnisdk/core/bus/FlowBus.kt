/*
 * FlowBus sits on top of EventManager, which owns the event wrappers. register looks up the
 * wrappers declared for the host's class name and binds each one to the host. unregister fetches
 * the wrappers held for that host instance and releases them. post finds a wrapper by event name
 * and forwards the data and the delay to it. An unknown event name is dropped, and a debug log is
 * written only in DEBUG_MODE.
 */
package com.velberia.shiyou.omnisdk.core.bus

import android.util.Log
import com.velberia.shiyou.omnisdk.basic.build.DEBUG_MODE
import com.velberia.shiyou.omnisdk.core.bus.inline.EventManager
import com.velberia.shiyou.omnisdk.core.bus.inline.EventWrapper
import com.velberia.shiyou.omnisdk.core.bus.inline.Initializer

/**
 * [FlowBus] 的封装类。
 */
object FlowBus {

    /**
     * FlowBus 初始化器。
     */
    private val mInitializer = Initializer()

    /**
     * 初始化 FlowBus。
     */
    fun init() = mInitializer.initialize()

    /**
     * 注册 [host] 类内事件。
     */
    fun register(host: Any) {
        // Skips a host that is already registered, so calling register twice does not bind its
        // events twice.
        if (EventManager.isRegistered(host)) return

        // Lookup is by fully qualified class name, so a subclass instance only gets the events
        // listed under its own class name.
        val eventList: List<EventWrapper> = EventManager.getEventList(host::class.java.name)
        if (eventList.isEmpty()) return

        eventList.forEach { it.register(host) }
    }

    /**
     * 在 [host] 类内解除注册所有事件。
     */
    fun unregister(host: Any) {
        // Unlike register, this passes the host instance itself to EventManager.
        EventManager.getEventList(host).listIterator().forEach { it.unregister() }
    }

    /**
     * 根据 Event, 发送无参事件，或重新启动一个 [delay] 毫秒数的延时事件。
     */
    fun post(event: String, delay: Long = 0L) {
        // The parameterless variant sends a fresh placeholder object as the payload, so
        // subscribers receive data they should not rely on.
        val data = Any()
        val wrapper = EventManager.get(event)
        val logMessage = "event=$wrapper, data=$data (${data::class.java.name}), delay=${delay}L"

        if (wrapper == null) {
            if (DEBUG_MODE) Log.d("OmniSDK=> $BUS_TAG", "post fail, logMessage: $logMessage")
        } else {
            if (DEBUG_MODE) Log.d("OmniSDK=> $BUS_TAG", "post success, logMessage: $logMessage")
            // A delay of 0 is passed through as well; the wrapper decides how immediate and
            // delayed delivery differ.
            wrapper.post(data, delay)
        }
    }

    /**
     * 根据 Event, 发送带参事件，或重新启动一个 [delay] 毫秒数的延时事件。
     */
    inline fun <reified T : Any> post(event: String, data: T, delay: Long = 0L) {
        // Because this function is inline, its body is compiled into each caller, so EventManager
        // and BUS_TAG have to be reachable from the calling code.
        val wrapper = EventManager.get(event)
        val logMessage = "event=$wrapper, data=$data (${T::class.java.name}), delay=${delay}L"

        if (wrapper == null) {
            if (DEBUG_MODE) Log.d("OmniSDK=> $BUS_TAG", "post fail, logMessage: $logMessage")

            return
        }

        if (DEBUG_MODE) Log.d("OmniSDK=> $BUS_TAG", "post success, logMessage: $logMessage")
        wrapper.post(data, delay)
    }
}
