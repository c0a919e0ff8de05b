/*
 * Loads a class by its fully qualified name and calls one of its suspend member functions on a new
 * instance through Kotlin reflection. Each lookup step is logged in DEBUG_MODE. Nothing is cached,
 * so every call resolves the class again and creates a fresh instance.
 */
package com.velberia.shiyou.omnisdk.basic

import android.util.Log
import com.velberia.shiyou.omnisdk.basic.build.DEBUG_MODE
import kotlin.reflect.full.callSuspend
import kotlin.reflect.full.createInstance
import kotlin.reflect.full.declaredMemberFunctions

internal object KotlinReflect {
    // Calls the first declared member function named [method] on a new instance of [className].
    @Throws(ClassNotFoundException::class, IllegalArgumentException::class, Exception::class)
    suspend fun callSuspend(className: String, method: String, vararg param: Any?): Any? {
        val kClass = Class.forName(className).kotlin
        if (DEBUG_MODE) {
            Log.i("OmniSDK=> KotlinReflect", "kClass: $kClass")
        }
        // Only functions declared in the class itself match, not inherited ones. When there are
        // overloads, the first one in list order is called.
        val functions = kClass.declaredMemberFunctions.filter { it.name == method }
        if (DEBUG_MODE) {
            Log.i("OmniSDK=> KotlinReflect", "functions: ${functions}")
        }
        return if (functions.isNotEmpty()) {
            if (DEBUG_MODE) {
                Log.i("OmniSDK=> KotlinReflect", "functions[0]: ${functions[0].name}, kClass: ${kClass.simpleName}")
            }
            // createInstance needs a constructor with no arguments or only optional ones. The
            // arguments in param must match the parameters of the chosen function, or callSuspend
            // throws.
            if (param.isNullOrEmpty()) {
                functions[0].callSuspend(
                    kClass.createInstance(),
                )
            } else {
                functions[0].callSuspend(
                    kClass.createInstance(),
                    *param
                )
            }
        } else {
            null
        }
    }
}
