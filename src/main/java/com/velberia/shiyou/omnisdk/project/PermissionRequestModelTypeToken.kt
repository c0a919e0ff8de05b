/*
 * Captures PermissionRequestModel as a Gson TypeToken in a named class, usable wherever Gson needs
 * a Type.
 */
package com.velberia.shiyou.omnisdk.project

import com.google.gson.reflect.TypeToken
import com.velberia.shiyou.omnisdk.api.entity.PermissionRequestModel

class PermissionRequestModelTypeToken :
    TypeToken<PermissionRequestModel>()
