/*
 * Binds one host to a shared event flow: register starts a coroutine that collects the flow and
 * passes each value, together with the host, to the callback. unregister cancels that coroutine,
 * and post emits values into the same flow after an optional delay. A LifecycleOwner host ties
 * both collecting and posting to its lifecycleScope, while other hosts use GlobalScope. When the
 * collecting job ends, its completion handler clears host, owner and job.
 */
package com.velberia.shiyou.omnisdk.core.bus.inline

import android.util.Log
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.whenStateAtLeast
import com.velberia.shiyou.omnisdk.basic.build.DEBUG_MODE
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@PublishedApi
internal class EventWrapper(
    val hostClass: String,
    val flow: FlowWrapper<Any>,
    val callback: (Any, Any) -> Unit //(host, data)
) {

    private var owner: LifecycleOwner? = null
    private var job: Job? = null

    private var _host: Any? = null

    val host: Any?
        get() = _host

    fun register(host: Any) {
        _host = host
        if (host is LifecycleOwner) {
            owner = host
        }

        // Collect on the owner's lifecycle while at least STARTED, otherwise fall back to GlobalScope
        val job = owner?.lifecycleScope?.launch {
            // Collection pauses while the lifecycle is below STARTED, and the lifecycleScope
            // cancels it on destroy, which triggers the completion handler.
            owner?.lifecycle?.whenStateAtLeast(Lifecycle.State.STARTED) {
                flow.flow.collect {
                    if (DEBUG_MODE) Log.e("OmniSDK=> FlowBusTag", "register by lifecycleScope: ${this@EventWrapper}")
                    callback(host, it)
                }
            }
        } ?: GlobalScope.launch {
            flow.flow.collect {
                if (DEBUG_MODE) Log.e("OmniSDK=> FlowBusTag", "register by GlobalScope: ${this@EventWrapper}")
                callback(host, it)
            }
        }

        job.invokeOnCompletion {
            if (DEBUG_MODE) Log.d("OmniSDK=> FlowBusTag", "register: ${this@EventWrapper}")
            _host = null
            owner = null
            this.job = null
        }
        this.job = job
    }

    fun unregister() {
        if (DEBUG_MODE) Log.d("OmniSDK=> FlowBusTag", "unregister : ${_host?.javaClass?.name} from : ${flow.event}")
        job?.cancel()
    }

    fun <T : Any> post(data: T, delayMillis: Long = 0) {
        (owner?.lifecycleScope ?: GlobalScope).launch {
            delay(delayMillis)
            flow.emit(data)
        }
    }

    override fun toString(): String {
        return "EventWrapper(flow=$flow, host=$_host)"
    }
}
