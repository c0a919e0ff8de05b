/*
 * Lets callers check for a channel method by name before invoking it.
 */
package com.velberia.shiyou.omnisdk.api.interfaces

/**
 * 渠道扩展方法，按名称调用
 */
interface IMethod {
    fun isMethodSupported(methodName: String): Boolean

    fun invokeMethod(methodName: String, vararg objects: Any?)
}
