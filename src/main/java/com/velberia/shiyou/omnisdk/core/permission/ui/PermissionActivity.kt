/*
 * Runs a permission request described by the launching intent and reports its outcome. It reads
 * two JSON maps from the extras, one of permissions to request and one of denied permissions, plus
 * two flags. It hands these to PermissionHelper, posts the callback's result on OmniBus and then
 * closes itself. A failed parse of either map falls back to an empty map, so the request still
 * runs. Any other exception while reading the extras closes the activity without making a request
 * or posting a result.
 */
package com.velberia.shiyou.omnisdk.core.permission.ui

import android.os.Bundle
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken
import com.velberia.shiyou.omnisdk.basic.build.DEBUG_MODE
import com.velberia.shiyou.omnisdk.basic.view.BaseActivity
import com.velberia.shiyou.omnisdk.core.R
import com.velberia.shiyou.omnisdk.core.bus.OmniBus
import com.velberia.shiyou.omnisdk.core.bus.entity.postPermissionResult
import com.velberia.shiyou.omnisdk.core.permission.PermissionHelper
import com.velberia.shiyou.omnisdk.core.permission.callback.RequestCallback
import com.velberia.shiyou.omnisdk.api.entity.PermissionModel

internal class PermissionActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_permission)

        // These are vals assigned inside the try, and the catch returns. So every path that
        // reaches the request has all four set.
        val applys: Map<String, PermissionModel>?
        val denieds: Map<String, PermissionModel>?
        val showDialog: Boolean
        val internal: Boolean
        try {
            val jsonApplys = intent.getStringExtra(PermissionHelper.PERMISSION_APPLY)
            // A malformed bundle is treated as absent
            applys = if (jsonApplys != null) {
                try {
                    Gson().fromJson<Map<String, PermissionModel>>(
                        jsonApplys,
                        object : TypeToken<Map<String, PermissionModel>>() {}.type
                    )
                } catch (e: JsonParseException) {
                    if (DEBUG_MODE) e.printStackTrace()
                    null
                } catch (e: Exception) {
                    if (DEBUG_MODE) e.printStackTrace()
                    null
                }
            } else {
                null
            }
            val jsonForEver = intent.getStringExtra(PermissionHelper.PERMISSION_DENIED)
            // The denied-permissions extra is parsed with the same rules as the apply map above.
            denieds = if (jsonForEver != null) {
                try {
                    Gson().fromJson<Map<String, PermissionModel>>(
                        jsonForEver,
                        object : TypeToken<Map<String, PermissionModel>>() {}.type
                    )
                } catch (e: JsonParseException) {
                    if (DEBUG_MODE) e.printStackTrace()
                    null
                } catch (e: Exception) {
                    if (DEBUG_MODE) e.printStackTrace()
                    null
                }
            } else {
                null
            }
            // A missing dialog flag means the dialog is shown (true); a missing internal flag
            // means false.
            showDialog = intent.getBooleanExtra(PermissionHelper.PERMISSION_SHOW_DIALOG, true)
            // The internal flag plays no part in the request; it is only passed on with the
            // result.
            internal = intent.getBooleanExtra(PermissionHelper.PERMISSION_INTERNAL, false)
        } catch (e: Exception) {
            if (DEBUG_MODE) e.printStackTrace()
            finish()
            return
        }

        // Null maps from absent or unparsable extras become empty maps here, so the helper always
        // receives non-null maps.
        PermissionHelper.init(this)
            .permissions(showDialog, applys ?: emptyMap(), denieds ?: emptyMap())
            .request(object : RequestCallback {
                override fun onResult(allGranted: Boolean, grantedList: List<String>, deniedList: List<String>) {
                    // The result lists go to the bus together with the internal flag read earlier,
                    // and the activity then closes itself.
                    OmniBus.postPermissionResult(allGranted, grantedList, deniedList, internal)
                    finishActivity()
                }
            })
    }

    /**
     * 关闭当前页面
     */
    fun finishActivity() {
        try {
            finish()
        } catch (e: Exception) {
        } finally {
            finish()
        }
    }

}
