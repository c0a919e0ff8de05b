/*
 * Sorts the requested permissions into three ordered sets: normal runtime permissions, special
 * ones found in allSpecialPermissions, and denied-forever ones. It then moves background location
 * and notifications between sets by device and target SDK. Each set's per-permission dialog texts
 * are merged into at most one PermissionRationaleModel, and the sets and dialogs go to a new
 * PermissionBuilder. The apply map supplies normal and special dialogs, and the forever map
 * supplies special and guide dialogs.
 */
package com.velberia.shiyou.omnisdk.core.permission

import android.Manifest
import android.os.Build
import android.util.Log
import androidx.fragment.app.FragmentActivity
import com.velberia.shiyou.omnisdk.basic.PlatformUtils
import com.velberia.shiyou.omnisdk.basic.build.DEBUG_MODE
import com.velberia.shiyou.omnisdk.api.entity.PermissionModel
import com.velberia.shiyou.omnisdk.api.entity.PermissionRationaleModel
import com.velberia.shiyou.omnisdk.core.permission.request.PermissionBuilder

/**
 * 权限分组，合并请求前的提示弹窗，并创建 PermissionBuilder
 */
class PermissionMediator(val activity: FragmentActivity) {

    private val tag = "PermissionMediator"

    fun permissions(
        showDialog: Boolean,
        applyPermissions: Map<String, PermissionModel>,
        foreverPermissions: Map<String, PermissionModel>
    ): PermissionBuilder {
        // LinkedHashSet keeps map order and drops repeats. A non-special permission present in
        // both maps lands in both the normal and the denied-forever set.
        val normalPermissions = LinkedHashSet<String>()
        val specialPermissions = LinkedHashSet<String>()
        val deniedForeverPermissions = LinkedHashSet<String>()
        // The app's declared target SDK, not the device version, decides the two compatibility
        // moves below.
        val targetSdkVersion = activity.applicationInfo.targetSdkVersion
        if (DEBUG_MODE) Log.d("OmniSDK=> $tag", "targetSdkVersion: $targetSdkVersion")
        //对比权限
        for (entry in applyPermissions.entries) {
            val permission = entry.key
            if (allSpecialPermissions.contains(permission)) {
                specialPermissions.add(permission)
            } else {
                normalPermissions.add(permission)
            }
        }
        for (entry in foreverPermissions.entries) {
            val permission = entry.key
            // Special permissions from the forever map still join the special set, so they are
            // never routed to the guide dialog.
            if (allSpecialPermissions.contains(permission)) {
                specialPermissions.add(permission)
            } else {
                deniedForeverPermissions.add(permission)
            }
        }
        // 低版本兼容
        if (specialPermissions.contains(Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
            // Android10，或 Android11 且 targetSdk 低于 30 时，按普通权限弹框处理
            if (PlatformUtils.equalQ()
                || PlatformUtils.equalR() && targetSdkVersion < Build.VERSION_CODES.R) {
                // Example: an Android 11 device with target 29 requests background location
                // through the normal dialog, while target 30 keeps it special.
                specialPermissions.remove(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                normalPermissions.add(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
            }
        }
        // 高版本适配
        if (specialPermissions.contains(Manifest.permission.POST_NOTIFICATIONS) &&
            PlatformUtils.greaterEqualTiramisu()) {
            // Android13 及以上且 targetSdk 不低于 33 时，按普通权限申请
            if (targetSdkVersion >= Build.VERSION_CODES.TIRAMISU) {
                // On Android 13 with target 32 it stays special; with target 33 or higher it is
                // requested as a normal permission.
                specialPermissions.remove(Manifest.permission.POST_NOTIFICATIONS)
                normalPermissions.add(Manifest.permission.POST_NOTIFICATIONS)
            }
        }

        // 处理权限请求前的提示弹窗
        // 普通提示弹框
        val applyPermissionsDialog = LinkedHashSet<PermissionRationaleModel>()
        // 特殊权限提示弹框
        val specialPermissionsDialog = LinkedHashSet<PermissionRationaleModel>()
        // 权限永久拒绝提示弹框
        val deniedPermissionsDialog = LinkedHashSet<PermissionRationaleModel>()
        var rationale: PermissionRationaleModel?
        // 普通权限提示合并
        for (permission in normalPermissions) {
            // Only the apply map is read, so a moved permission that came from foreverPermissions
            // adds no normal dialog.
            rationale = applyPermissions[permission]?.applyDialog
            if (rationale != null) applyPermissionsDialog.add(rationale)
        }
        // 特殊权限提示合并
        for (permission in specialPermissions) {
            // A permission present in both maps can add two special dialogs; the set drops one
            // that is equal to an entry already added.
            applyPermissions[permission]?.specialDialog?.let {
                specialPermissionsDialog.add(it)
            }
            foreverPermissions[permission]?.specialDialog?.let {
                specialPermissionsDialog.add(it)
            }
        }
        // 永久拒绝合并
        for (permission in deniedForeverPermissions) {
            foreverPermissions[permission]?.guideDialog?.let {
                deniedPermissionsDialog.add(it)
            }
        }
        var applyRationale: PermissionRationaleModel? = null
        var specialRationale: PermissionRationaleModel? = null
        var deniedForeverRationale: PermissionRationaleModel? = null
        // Title and buttons come from the first model, and rationales are deduplicated and joined
        // with newlines. Example: "A", "B", "A" gives "A\nB".
        if (showDialog && applyPermissionsDialog.isNotEmpty()) {
            val title = applyPermissionsDialog.first().title
            val ok = applyPermissionsDialog.first().ok
            val cancel = applyPermissionsDialog.first().cancel
            val rationale = applyPermissionsDialog.map { it.rationale }.distinct().joinToString("\n")
            applyRationale = PermissionRationaleModel(
                title, rationale, ok, cancel
            )
        }
        // Unlike the other two dialogs, the special dialog ignores showDialog and is built
        // whenever any special text exists.
        if (specialPermissionsDialog.isNotEmpty()) {
            val title = specialPermissionsDialog.first().title
            val ok = specialPermissionsDialog.first().ok
            val cancel = specialPermissionsDialog.first().cancel
            val rationale = specialPermissionsDialog.map { it.rationale }.distinct().joinToString("\n")
            specialRationale = PermissionRationaleModel(
                title, rationale, ok, cancel
            )
        }
        if (showDialog && deniedPermissionsDialog.isNotEmpty()) {
            val title = deniedPermissionsDialog.first().title
            val ok = deniedPermissionsDialog.first().ok
            val cancel = deniedPermissionsDialog.first().cancel
            val rationale = deniedPermissionsDialog.map { it.rationale }.distinct().joinToString("\n")
            deniedForeverRationale = PermissionRationaleModel(
                title, rationale, ok, cancel
            )
        }
        if (DEBUG_MODE) Log.d("OmniSDK=> $tag", "normalPermissions: $normalPermissions")
        if (DEBUG_MODE) Log.d("OmniSDK=> $tag", "specialPermissions: $specialPermissions")
        if (DEBUG_MODE) Log.d("OmniSDK=> $tag", "deniedForeverPermissions: $deniedForeverPermissions")
        // A null rationale tells the builder that group has no merged dialog; the three sets are
        // passed as built here.
        return PermissionBuilder(
            activity,
            normalPermissions,
            specialPermissions,
            deniedForeverPermissions,
            applyRationale,
            specialRationale,
            deniedForeverRationale
        )
    }
}
