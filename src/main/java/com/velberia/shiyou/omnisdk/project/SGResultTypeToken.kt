/*
 * Gives Gson the full generic type SGResult<Any> despite erasure.
 */
package com.velberia.shiyou.omnisdk.project

import com.google.gson.reflect.TypeToken
import com.velberia.shiyou.omnisdk.core.entity.SGResult

/**
 * Subclassing lets TypeToken read the type argument at runtime.
 */
class SGResultTypeToken : TypeToken<SGResult<Any>>()
