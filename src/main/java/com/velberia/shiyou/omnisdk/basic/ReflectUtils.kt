/*
 * Chains reflective access. Each step finds a member by name, makes it accessible and wraps its
 * result in a new ReflectUtils, which holds the value and the class to search next. A chain starts
 * from a class name, with no object, for static access, or from an object; get() ends it by
 * casting the current value.
 */
package com.velberia.shiyou.omnisdk.basic

import java.lang.reflect.Field
import java.lang.reflect.Method

/**
 * Reflection on one class and, once created or given, one object of it. Each step returns a new
 * ReflectUtils around its result; get() hands the object out.
 */
class ReflectUtils private constructor(private val type: Class<*>, private val target: Any?) {

    companion object {
        @Throws(ClassNotFoundException::class)
        fun reflect(className: String): ReflectUtils = ReflectUtils(Class.forName(className), null)

        /**
         * A null target throws NullPointerException here, since its class cannot be known.
         */
        fun reflect(target: Any?): ReflectUtils = ReflectUtils(target!!.javaClass, target)
    }

    /**
     * A new object of the class through its no-argument constructor, private ones included.
     */
    fun newInstance(): ReflectUtils {
        val constructor = type.getDeclaredConstructor()
        constructor.isAccessible = true
        return ReflectUtils(type, constructor.newInstance())
    }

    /**
     * Calls the method [name] whose parameters accept [args] (static or on the object) and wraps
     * its result; a void method keeps this object.
     */
    fun method(name: String, vararg args: Any?): ReflectUtils {
        val method = findMethod(name, args)
        method.isAccessible = true
        // With a null target only static methods can be called; an instance method throws from
        // invoke.
        val result = method.invoke(target, *args)
        // The next lookup uses the result's runtime class, or the declared return type when the
        // result is null.
        return if (method.returnType == Void.TYPE) this else ReflectUtils(result?.javaClass ?: method.returnType, result)
    }

    /**
     * The value of the field [name], declared on the class or one of its superclasses.
     */
    fun field(name: String): ReflectUtils {
        val field = findField(name)
        field.isAccessible = true
        val value = field.get(target)
        return ReflectUtils(value?.javaClass ?: field.type, value)
    }

    @Suppress("UNCHECKED_CAST")
    fun <T> get(): T = target as T

    private fun findMethod(name: String, args: Array<out Any?>): Method {
        var cls: Class<*>? = type
        while (cls != null) {
            (cls.declaredMethods + cls.methods).firstOrNull { it.name == name && accepts(it.parameterTypes, args) }
                ?.let { return it }
            cls = cls.superclass
        }
        throw NoSuchMethodException("${type.name}.$name")
    }

    private fun findField(name: String): Field {
        var cls: Class<*>? = type
        while (cls != null) {
            cls.declaredFields.firstOrNull { it.name == name }?.let { return it }
            cls = cls.superclass
        }
        throw NoSuchFieldException("${type.name}.$name")
    }

    private fun accepts(parameterTypes: Array<Class<*>>, args: Array<out Any?>): Boolean =
        parameterTypes.size == args.size && parameterTypes.indices.all { i ->
            val arg = args[i]
            // A primitive parameter is checked against its boxed class, so an Int argument fits an
            // int parameter. No widening is done, so an Int does not fit a long. A null argument
            // fits any non-primitive parameter.
            if (arg == null) !parameterTypes[i].isPrimitive else parameterTypes[i].kotlin.javaObjectType.isInstance(arg)
        }
}
