/*
 * Wraps JSON conversion and image-to-Uri helpers in static-callable functions, mostly delegating
 * to extension functions from the basic package. The image helpers download a bitmap on the IO
 * dispatcher and turn it into a Uri, one as a suspend function and one blocking. The parsers build
 * a fresh Gson on each call and turn any exception into a null result, printing the stack trace
 * only when DEBUG_MODE is on.
 */
package com.velberia.shiyou.omnisdk.api.utils

import android.content.Context
import android.net.Uri
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken
import com.velberia.shiyou.omnisdk.api.entity.UserInfo
import com.velberia.shiyou.omnisdk.basic.getValue
import com.velberia.shiyou.omnisdk.basic.toBitmap
import com.velberia.shiyou.omnisdk.basic.toJson
import com.velberia.shiyou.omnisdk.basic.toMap
import com.velberia.shiyou.omnisdk.basic.toUri
import com.velberia.shiyou.omnisdk.basic.build.DEBUG_MODE
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

object OmniUtils {
    //通过url地址获取图片的Uri
    suspend fun getImageUri(context: Context, imageUrl: String): Uri? {
        // The download and Uri conversion both run on Dispatchers.IO; a null bitmap, such as from
        // a failed download, yields a null Uri.
        return withContext(Dispatchers.IO){
            // 下载图片
            val bitmap = imageUrl.toBitmap()
            if (bitmap != null){
                bitmap.toUri(context)
            }else{
                null
            }
        }
    }
    fun getImageUriSync(context: Context, imageUrl: String): Uri? {
        // runBlocking holds the calling thread until the IO work finishes, so callers without a
        // coroutine scope get the Uri directly.
        return runBlocking {
            withContext(Dispatchers.IO) {
                // 下载图片
                val bitmap = imageUrl.toBitmap()
                bitmap?.toUri(context)
            }
        }
    }
    @JvmStatic
    fun toJson(dataClass: Any): String {
        return dataClass.toJson()
    }
    // 一个内联式的 fromJson，仅供 Kotlin 使用
    inline fun <reified T> inlineFromJson(jsonString: String): T? {
        try {
            val gson = Gson()
            // Because T is reified, the anonymous TypeToken keeps the full generic type, for
            // example List<UserInfo>, which Gson needs to build the nested elements.
            val type = object : TypeToken<T>() {}.type
            return gson.fromJson<T>(jsonString, type)
        } catch (e: JsonParseException) {
            if (DEBUG_MODE) e.printStackTrace()
        } catch (e: Exception) {
            if (DEBUG_MODE) e.printStackTrace()
        }
        // Reached only after a caught exception; Gson also returns null for empty input, so null
        // does not always mean a parse error.
        return null
    }

    // 一个普通的 fromJson
    @JvmStatic
    fun <T> fromJson(jsonString: String, clazz: Class<T>): T? {
        try {
            val gson = Gson()
            return gson.fromJson(jsonString, clazz)
        } catch (e: JsonParseException) {
            if (DEBUG_MODE) e.printStackTrace()
        } catch (e: Exception) {
            if (DEBUG_MODE) e.printStackTrace()
        }
        return null
    }

    // 一个非内联式的 fromJson，允许 Kotlin 以外的其它语言使用
    @JvmStatic
    fun <T> fromJson(jsonString: String): List<T>? {
        // 通过匿名内部类继承 TypeToken<List<T>>，得到 List<T> 的 Type 对象
        try {
            val type = object : TypeToken<List<T>>() {}.type
            val gson = Gson()
            return gson.fromJson<List<T>>(jsonString, type)
        } catch (e: JsonParseException) {
            if (DEBUG_MODE) e.printStackTrace()
        } catch (e: Exception) {
            if (DEBUG_MODE) e.printStackTrace()
        }
        return null
    }
    @JvmStatic
    fun toMap(jsonString: String): Map<String, Any?> {
        // A null from the toMap extension becomes an empty map, so callers never receive null.
        return jsonString.toMap() ?: emptyMap()
    }
    @JvmStatic
    fun getValue(jsonString: String, key: String, defaultValue: Any): Any {
        return jsonString.getValue(key, defaultValue)
    }
    @JvmStatic
    // 解析 User_Info 的方法
    fun parseUserInfo(userJson: String): UserInfo? {
        try {
            val gson = Gson()
            val type = object : TypeToken<UserInfo>() {}.type
            return gson.fromJson<UserInfo>(userJson, type)
        } catch (e: JsonParseException) {
            if (DEBUG_MODE) e.printStackTrace()
        } catch (e: Exception) {
            if (DEBUG_MODE) e.printStackTrace()
        }
        // Every parse failure ends here, so callers must treat null as unparseable or missing user
        // data.
        return null
    }
}
