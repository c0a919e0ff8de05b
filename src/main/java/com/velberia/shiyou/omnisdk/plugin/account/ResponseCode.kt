/*
 * Provides the account module's result codes as (code, message) pairs. Success and network error
 * come directly from OmniResponseCode, and every other entry is produced by accountStateCode. Each
 * property has a getter, so its pair is rebuilt on each read rather than stored.
 */
package com.velberia.shiyou.omnisdk.plugin.account

import com.velberia.shiyou.omnisdk.core.config.OmniResponseCode

object ResponseCode {
    //Account failure codes
    private const val moduleId = 1

    fun getSucceeded(): Pair<Int, String> {
        return OmniResponseCode.success
    }

    val networkError: Pair<Int, String>
        get() = OmniResponseCode.networkError
    val cancelled: Pair<Int, String>
        get() = accountStateCode(1)
    val emailEmpty: Pair<Int, String>
        get() = accountStateCode(21)
    val emailFormatError: Pair<Int, String>
        get() = accountStateCode(22)
    val passwordEmpty: Pair<Int, String>
        get() = accountStateCode(23)
    val passwordFormatError: Pair<Int, String>
        get() = accountStateCode(24)
    val passwordTooShortError: Pair<Int, String>
        get() = accountStateCode(25)
    val passwordTooLongError: Pair<Int, String>
        get() = accountStateCode(26)
    val passwordNotTheSameError: Pair<Int, String>
        get() = accountStateCode(27)
    val codeEmpty: Pair<Int, String>
        get() = accountStateCode(28)
    val loginStateInvalid: Pair<Int, String>
        get() = accountStateCode(29)
    val restoreAccountRequestInvalidForNormalAccount: Pair<Int, String>
        get() = accountStateCode(30)

    /**
     * Passes the local code value together with moduleId to ACCOUNT_CODE, so every
     * account-specific pair is built with the same module id.
     */
    private fun accountStateCode(codeValue: Int): Pair<Int, String> {
        return OmniResponseCode.Code.ACCOUNT_CODE.invoke(codeValue, moduleId)
    }
}
