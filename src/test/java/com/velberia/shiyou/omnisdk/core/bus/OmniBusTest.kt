/*
 * Registers a handler with EventManager for Subscriber's class and checks that FlowBus.post hands
 * the data to a Subscriber registered on OmniBus. A latch lets the test wait for the handler to
 * run.
 */
package com.velberia.shiyou.omnisdk.core.bus

import com.velberia.shiyou.omnisdk.core.bus.inline.EventManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class OmniBusTest {

    class Subscriber {
        val received = CountDownLatch(1)
        var data: Any? = null
    }

    /**
     * An event added the way FlowBusMethods adds them reaches the registered host once posted.
     */
    @Test
    fun postedEventReachesSubscriber() {
        EventManager.add(Subscriber::class.java.name, "test_event", String::class.java.name) { host, data ->
            (host as Subscriber).data = data
            host.received.countDown()
        }
        val subscriber = Subscriber()
        OmniBus.register(subscriber)
        val flow = EventManager.get("test_event")!!.flow.flow
        val deadline = System.currentTimeMillis() + 5000
        // The event could be missed if it were posted before the collector subscribed, so this
        // waits up to 5 s for subscriptionCount to become non-zero.
        while (flow.subscriptionCount.value == 0 && System.currentTimeMillis() < deadline) Thread.sleep(10)

        FlowBus.post("test_event", "hello")

        assert(subscriber.received.await(5, TimeUnit.SECONDS))
        assertEquals("hello", subscriber.data)
    }
}
