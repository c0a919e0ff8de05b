/*
 * Gson type token capturing GetConfigResponse as its type, read from its generic superclass.
 */
package com.velberia.shiyou.omnisdk.core.service

import com.google.gson.reflect.TypeToken
import com.velberia.shiyou.omnisdk.core.entity.GetConfigResponse

class GetConfigFromJson : TypeToken<GetConfigResponse>()
