/*
 * Reads UC channel settings from SDKInfo: the game id from omniChannelAppId (default 0), and the
 * screen orientation.
 */
package com.velberia.shiyou.omnisdk.channel.uc

import cn.gundam.sdk.shell.open.UCOrientation
import com.velberia.shiyou.omnisdk.basic.toSafeInt
import com.velberia.shiyou.omnisdk.core.config.SDKInfo

val ucGameId: Int get() = SDKInfo.omniChannelAppId.toSafeInt(0)
/**
 * Only omniOrientation 1 selects landscape; every other value, including unset, gives portrait.
 */
val ucGameOrientation: UCOrientation get() = if (SDKInfo.omniOrientation == 1) UCOrientation.LANDSCAPE else UCOrientation.PORTRAIT
