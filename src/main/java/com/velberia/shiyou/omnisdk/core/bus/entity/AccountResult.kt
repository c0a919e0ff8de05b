/*
 * Holds the outcome of one account operation, tagged by Type, with SDK and channel code/message
 * pairs that default to OmniResponseCode.unspecified.
 */
package com.velberia.shiyou.omnisdk.core.bus.entity

import com.velberia.shiyou.omnisdk.core.config.OmniResponseCode
import com.velberia.shiyou.omnisdk.core.entity.User

data class AccountResult(
    val type: Type,
    var sdkResult: Pair<Int, String> = OmniResponseCode.unspecified,
    var channelResult: Pair<Int, String> = OmniResponseCode.unspecified,
    var user: User? = null,
    var channelLoginData: Map<String, Any> = mapOf(),
    var channelBindData: Map<String, Any> = mapOf(),
) {

    /**
     * Names the operation a result describes; callers branch on it.
     */
    enum class Type {
        LOGIN, SWITCH, LOGOUT, BIND, DELETE, RESTORE
    }

}
