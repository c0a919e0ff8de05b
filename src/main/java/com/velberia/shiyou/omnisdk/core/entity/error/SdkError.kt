/*
 * Holds an SDK error's numeric code, message and optional integer-keyed details, and builds one
 * readable string that both toString and description return.
 */
package com.velberia.shiyou.omnisdk.core.entity.error

class SdkError(
    val code: Int,
    val message: String,
    val userInfo: Map<Int, String>? = null
) {

    val description: String
        get() = this.toString()

    override fun toString(): String {
        val description = StringBuilder("OmniSDK Error: ")
        description.append("code = $code, ")
        description.append("message = '$message' ")
        // Details are added only for a non-null, non-empty map; code 1002 with details {1 = x}
        // ends in "ErrorDetails: 1 = x".
        if (userInfo?.isNotEmpty() == true) {
            description.append("ErrorDetails:")
            userInfo.forEach { (key: Int, value: String) ->
                description.append(" $key = $value")
            }
        }
        return description.toString()
    }

}
