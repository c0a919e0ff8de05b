/*
 * Converts between objects, JSON text, maps and Bundles using Gson, building a new Gson instance
 * for each call. The parsing helpers catch parse and other exceptions, print the stack trace only
 * in DEBUG_MODE, and return null or the caller's default instead of throwing. toBundle is built on
 * toMap, which registers MapDeserializer for the value types of the map. getValue reads one
 * top-level field, with the type of its default value choosing how that field is read.
 */
package com.velberia.shiyou.omnisdk.basic

import android.os.Bundle
import androidx.core.os.bundleOf
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import com.velberia.shiyou.omnisdk.basic.build.DEBUG_MODE
import com.velberia.shiyou.omnisdk.basic.json.MapDeserializer
import java.io.File
import java.io.FileInputStream
import java.lang.reflect.Type

internal fun Any.toJson(): String = Gson().toJson(this)

internal fun Any.toJson(typeOfSrc: Type): String = Gson().toJson(this, typeOfSrc)

internal fun Map<String, Any?>.toJson(): String = Gson().toJson(this, this::class.java)

internal fun <T> Map<String, T>.toJsonMapType(): String = Gson().toJson(this)

internal inline fun <reified T> String.fromJsonMapType(): Map<String, T>? {
    try {
        // Because the function is inline with a reified T, the anonymous TypeToken subclass
        // captures the concrete T. Gson therefore builds values of T instead of generic maps.
        val type = (object : TypeToken<Map<String, T>>() {}).type
        return Gson().fromJson(this, type)
    } catch (e: JsonParseException) {
        if (DEBUG_MODE) e.printStackTrace()
    } catch (e: Exception) {
        if (DEBUG_MODE) e.printStackTrace()
    }
    return null
}

internal inline fun <reified T> String.fromJson(): T? {
    try {
        // The reified T is kept in the TypeToken, so a call such as "[1,2]".fromJson<List<Int>>()
        // gets the full generic type. Text that does not fit T ends in the catch blocks and gives
        // null.
        val type = (object : TypeToken<T>() {}).type
        return Gson().fromJson(this, type)
    } catch (e: JsonParseException) {
        if (DEBUG_MODE) e.printStackTrace()
    } catch (e: Exception) {
        if (DEBUG_MODE) e.printStackTrace()
    }
    return null
}

/**
 * Reads the file as UTF-8 and closes it. A missing file or bad JSON gives null.
 */
internal fun <T> File.fromJson(classOfT: Class<T>): T? {
    try {
        return FileInputStream(this).reader(Charsets.UTF_8).use { Gson().fromJson(it, classOfT) }
    } catch (e: JsonParseException) {
        if (DEBUG_MODE) e.printStackTrace()
    } catch (e: Exception) {
        if (DEBUG_MODE) e.printStackTrace()
    }
    return null
}

internal fun Any.toMap(): Map<String, Any?>? {
    // A String is treated as JSON text already. Any other receiver is serialized first, so a data
    // object becomes a map of its fields.
    val jsonStr = if (this is String) this else this.toJson()
    try {
        val type = (object : TypeToken<Map<String, Any?>>() {}).type
        // MapDeserializer is registered for exactly this Map<String, Any?> type, so it decides how
        // the values of this map are built.
        return GsonBuilder().registerTypeAdapter(type, MapDeserializer())
            .create()
            .fromJson(jsonStr, type)
    } catch (e: JsonParseException) {
        if (DEBUG_MODE) e.printStackTrace()
    } catch (e: Exception) {
        if (DEBUG_MODE) e.printStackTrace()
    }
    return null
}

internal fun String.toBundle(): Bundle? {
    val map = this.toMap()
    // A parse failure, which gives null, and an empty JSON object both return null instead of an
    // empty Bundle.
    if (map.isNullOrEmpty()) {
        return null
    }
    // Each entry becomes a key-value Pair for bundleOf. bundleOf throws IllegalArgumentException
    // for a value type a Bundle cannot hold, and nothing here catches it.
    return bundleOf(*map.toList().toTypedArray())
}

/**
 * The runtime type of defaultValue picks the Gson accessor: getValue("age", 0) reads an Int and
 * getValue("name") reads a String. A null or empty receiver, a missing key, or any parse or type
 * error returns defaultValue.
 */
internal fun String?.getValue(key: String, defaultValue: Any = ""): Any {
    if (isNullOrEmpty()) return defaultValue
    try {
        // asJsonObject throws IllegalStateException when the top level is an array or a primitive.
        // The catch for Exception below handles it.
        val jsonObject = JsonParser.parseString(this).asJsonObject
        if (jsonObject.isJsonNull) return defaultValue
        if (!jsonObject.has(key)) return defaultValue
        return when (defaultValue) {
            is String -> jsonObject.get(key).asString
            is Int -> jsonObject.get(key).asInt
            is Long -> jsonObject.get(key).asLong
            is Float -> jsonObject.get(key).asFloat
            is Double -> jsonObject.get(key).asDouble
            is Boolean -> jsonObject.get(key).asBoolean
            is JsonObject -> jsonObject.get(key).asJsonObject
            is JsonArray -> jsonObject.get(key).asJsonArray
            else -> jsonObject.get(key).asString
        }
    } catch (e: JsonParseException) {
        if (DEBUG_MODE) e.printStackTrace()
    } catch (e: Exception) {
        if (DEBUG_MODE) e.printStackTrace()
    }
    return defaultValue
}
