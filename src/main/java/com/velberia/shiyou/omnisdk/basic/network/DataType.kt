/*
 * Integer codes for string, JSON object and JSON array data.
 */
package com.velberia.shiyou.omnisdk.basic.network

object DataType {
    const val STRING = 1
    const val JSON_OBJECT = 2
    const val JSON_ARRAY = 3

    @Retention(AnnotationRetention.SOURCE)
    annotation class Type
}
