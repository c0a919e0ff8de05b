package com.velberia.shiyou.omnisdk.plugin.account.model

import com.google.gson.reflect.TypeToken
import com.velberia.shiyou.omnisdk.core.entity.LoginResultNew
import com.velberia.shiyou.omnisdk.core.entity.SGResult

/**
 * 帐号绑定
 */
internal class BindWithThirdPartyAccountTypeToken :
    TypeToken<SGResult<LoginResultNew>>()
