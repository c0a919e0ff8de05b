/*
 * Gson type token whose captured type argument is Any, read from its superclass.
 */
package com.velberia.shiyou.omnisdk.core.service

import com.google.gson.reflect.TypeToken

@Suppress("ClassName")
class GetPrivacyContentDoGet : TypeToken<Any>()
