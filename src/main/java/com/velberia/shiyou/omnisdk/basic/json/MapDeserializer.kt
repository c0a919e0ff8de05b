/*
 * Gson type adapter that reads any JSON value into plain Kotlin lists, maps and scalars, recursing
 * into arrays and objects, while writing is handed to Gson's default adapter for Any.
 */
package com.velberia.shiyou.omnisdk.basic.json

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.internal.LinkedTreeMap
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import java.io.IOException

class MapDeserializer : TypeAdapter<Any>() {
    /**
     * Gson's built-in adapter for Any, created once in init and used only by write.
     */
    private val delegate: TypeAdapter<Any>
    override fun write(out: JsonWriter?, value: Any) {
        delegate.write(out, value)
    }

    @Throws(IOException::class)
    override fun read(input: JsonReader): Any? {
        // Peeks without consuming; each branch consumes exactly one complete value, so recursive
        // calls leave the reader at the next element.
        val token = input.peek()
        return when (token) {
            JsonToken.BEGIN_ARRAY -> {
                val list: MutableList<Any?> = ArrayList()
                input.beginArray()
                while (input.hasNext()) {
                    list.add(read(input))
                }
                input.endArray()
                list
            }

            JsonToken.BEGIN_OBJECT -> {
                // LinkedTreeMap keeps keys in arrival order; a repeated key is overwritten by its
                // later value.
                val map: MutableMap<String, Any?> = LinkedTreeMap()
                input.beginObject()
                while (input.hasNext()) {
                    val name = input.nextName()
                    map[name] = read(input)
                }
                input.endObject()
                map
            }

            JsonToken.STRING -> input.nextString()
            JsonToken.NUMBER -> {
                // Read as text so the numeric type can be chosen from the literal rather than
                // forced to Double.
                val s = input.nextString()
                // Numbers with a dot or an exponent become Double; whole numbers become Int when
                // they fit, else Long: "42" gives 42, "3000000000" gives 3000000000L, "1e3" 1000.0.
                if (s.indexOf('.') != -1 || s.indexOf('e', ignoreCase = true) != -1) {
                    s.toDouble()
                } else {
                    val longValue = s.toLong()
                    if (longValue >= Int.MIN_VALUE && longValue <= Int.MAX_VALUE) {
                        s.toInt()
                    } else {
                        longValue
                    }
                }
            }

            JsonToken.BOOLEAN -> input.nextBoolean()
            JsonToken.NULL -> {
                input.nextNull()
                null
            }

            else -> throw IllegalStateException()
        }
    }

    init {
        val gson = Gson()
        delegate = gson.getAdapter(Any::class.java)
    }
}
