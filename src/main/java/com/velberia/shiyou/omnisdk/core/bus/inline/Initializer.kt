/*
 * Runs a one-time startup step through reflection. The first initialize call loads FlowBusMethods
 * by name, creates it with its no-argument constructor even if that constructor is private, and
 * invokes its initialize method. Every failure is caught and logged only when DEBUG_MODE is set,
 * so a missing class leaves the bus uninitialized without crashing.
 */
package com.velberia.shiyou.omnisdk.core.bus.inline

import android.util.Log
import com.velberia.shiyou.omnisdk.basic.build.DEBUG_MODE
import java.lang.reflect.InvocationTargetException
import java.util.concurrent.atomic.AtomicBoolean

class Initializer {

    private val initialized = AtomicBoolean()

    fun initialize() {
        // compareAndSet lets only the first caller through, so concurrent or repeated calls skip
        // the reflection. The flag stays set even if the call below fails, so this instance never
        // retries.
        if (initialized.compareAndSet(false, true)) {
            if (DEBUG_MODE) {
                Log.d("OmniSDK=> FlowBus", "initialize called")
            }
            try {
                val tClass = Class.forName("com.velberia.shiyou.omnisdk.api.bus.FlowBusMethods")
                val constructor = tClass.getDeclaredConstructor()
                // 可以通过 setAccessible(true) 访问私有构造函数
                constructor.isAccessible = true
                val initialize = tClass.getDeclaredMethod("initialize")
                initialize.isAccessible = true
                // If the target's initialize throws, the exception arrives wrapped in an
                // InvocationTargetException and is swallowed below.
                initialize.invoke(constructor.newInstance())
            } catch (e: ClassNotFoundException) {
                if (DEBUG_MODE) {
                    Log.e("OmniSDK=> FlowBus", "Class not found: FlowBusMethods.$e")
                }
            } catch (e: NoSuchMethodException) {
                if (DEBUG_MODE) {
                    Log.e("OmniSDK=> FlowBus", "Method not found: initialize.$e")
                }
            } catch (e: IllegalAccessException) {
                if (DEBUG_MODE) {
                    Log.e("OmniSDK=> FlowBus", "Illegal Access: initialize.$e")
                }
            } catch (e: InvocationTargetException) {
                if (DEBUG_MODE) {
                    Log.e("OmniSDK=> FlowBus", "Invocation target exception:$e")
                }
            } catch (e: Exception) {
                if (DEBUG_MODE) {
                    Log.e("OmniSDK=> FlowBus", "Unknown exception:$e")
                }
            }
        } else {
            if (DEBUG_MODE) {
                Log.e("OmniSDK=> FlowBus", "else")
            }
        }
    }
}
