/*
 * Gives Gson the full generic type SGResult<LoginResult>, which a plain class literal loses to
 * erasure.
 */
package com.velberia.shiyou.omnisdk.plugin.account

import com.google.gson.reflect.TypeToken
import com.velberia.shiyou.omnisdk.core.entity.LoginResult
import com.velberia.shiyou.omnisdk.core.entity.SGResult

class ChannelAccountLoginTypeToken :
    TypeToken<SGResult<LoginResult>>()
