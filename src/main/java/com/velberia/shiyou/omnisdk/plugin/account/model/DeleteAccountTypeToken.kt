package com.velberia.shiyou.omnisdk.plugin.account.model

import com.google.gson.reflect.TypeToken
import com.velberia.shiyou.omnisdk.core.entity.SGResult
import kotlin.Pair

/**
 * 删除账号
 */
internal class DeleteAccountTypeToken :
    TypeToken<SGResult<Pair<String, String>>>()
