/*
 * Turns an SDK result and an optional channel result, each a code and message pair, into the
 * property map sent with a login or pay failure. The code comes from the channel result when it is
 * present and its code differs from OmniResponseCode.unspecified; otherwise it comes from the SDK
 * result. The message always embeds both pairs.
 */
package com.velberia.shiyou.omnisdk.plugin.thinking

import com.velberia.shiyou.omnisdk.core.config.OmniResponseCode

internal object ThinkingError {

    fun buildLoginError(sdkResult: Pair<Int, String>, channelResult: Pair<Int, String>?): Map<String, String> {
        return buildErrorPair(sdkResult, channelResult).toLoginError()
    }

    fun buildPayError(sdkResult: Pair<Int, String>, channelResult: Pair<Int, String>?): Map<String, String> {
        return buildErrorPair(sdkResult, channelResult).toPayError()
    }

    private fun buildErrorPair(sdkResult: Pair<Int, String>, channelResult: Pair<Int, String>?): Pair<String, String> {
        return when {
            // Example: sdk (-1, fail) with channel (4001, denied) gives code "4001". With a null
            // channel the code is "-1" and the message ends with channelError:null.
            channelResult != null && channelResult.first != OmniResponseCode.unspecified.first -> {
                channelResult.first.toString() to "[ sdkError:$sdkResult , channelError:$channelResult ]"
            }
            else -> {
                sdkResult.first.toString() to "[ sdkError:$sdkResult , channelError:$channelResult ]"
            }
        }
    }

    /**
     * The login and pay maps differ only in their key names and share the code and message from
     * buildErrorPair.
     */
    private fun Pair<String, String>.toLoginError(): Map<String, String> {
        return mapOf(
            "sdk_login_fail_code" to this.first,
            "sdk_login_fail_msg" to this.second
        )
    }

    private fun Pair<String, String>.toPayError(): Map<String, String> {
        return mapOf(
            "sdk_pay_fail_code" to this.first,
            "sdk_pay_fail_msg" to this.second
        )
    }

}
