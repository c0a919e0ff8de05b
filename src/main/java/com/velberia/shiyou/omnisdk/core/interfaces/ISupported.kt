/*
 * Capability queries by name, so a caller can check a channel or plug-in before calling a function
 * or method.
 */
package com.velberia.shiyou.omnisdk.core.interfaces

interface ISupported {
    /**
     * Whether a ChannelFunctionName or PluginFunctionName (by name) is supported.
     */
    fun isSupported(functionName: String): Boolean

    /**
     * Whether a method that invokeMethod may call is supported.
     */
    fun isMethodSupported(methodName: String): Boolean
}
