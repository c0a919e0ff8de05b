/*
 * Describes a show-ad outcome; by default the status is START and the token is empty.
 */
package com.velberia.shiyou.omnisdk.core.entity.result

data class SdkShowAdResult(
    val status: SdkShowAdStatus = SdkShowAdStatus.START,
    val token: String = ""
)
