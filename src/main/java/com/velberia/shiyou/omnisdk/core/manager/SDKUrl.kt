/*
 * Parcelable bundle holding the account, payment and function endpoint sets as one value.
 */
package com.velberia.shiyou.omnisdk.core.manager

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class SDKUrl(
    val account: AccountUrl,
    val pay: PayUrl,
    val function: FunctionUrl
) : Parcelable
