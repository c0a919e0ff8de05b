/*
 * Works out how far a runtime permission has progressed for an activity by combining the system
 * grant check, a stored deny count and timestamp, and the rationale flag, and adds small checks
 * for storage and notifications. getPermissionGrantedStatus runs in a fixed order: OS version
 * filter, overlay special case, grant check, stored record with rationale flag, and finally a
 * time-window test that picks between paired statuses. init only wraps the activity in a new
 * PermissionMediator, which groups permissions before they are requested. The object keeps no
 * mutable state, so every call reads the system and stored values afresh.
 */
package com.velberia.shiyou.omnisdk.core.permission

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import android.util.Log
import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.velberia.shiyou.omnisdk.basic.PlatformUtils
import com.velberia.shiyou.omnisdk.basic.SharePreferenceUtils
import com.velberia.shiyou.omnisdk.basic.build.DEBUG_MODE
import java.lang.reflect.InvocationTargetException

/**
 * 动态权限工具
 * 1. 应用首次询问权限前状态：
 *  shouldShowRequestPermission 为 false；
 *  isPermissionGranted 为 false；
 * 2. 首次权限拒绝状态（未点击不再询问）：
 *  shouldShowRequestPermission 为 true；
 *  isPermissionGranted 为 false；
 * 3. 权限拒绝状态（点击了不再询问）：
 *  shouldShowRequestPermission 为 false；
 *  isPermissionGranted 为 false；
 */
object PermissionHelper {

    /**
     * Debug logs always combine this with the "OmniSDK=> " prefix, and only when DEBUG_MODE is
     * set.
     */
    private const val TAG = "PermissionHelper# "

    const val PERMISSION_APPLY = "permission_bundle_apply"
    const val PERMISSION_DENIED = "permission_bundle_denied_forever"
    const val PERMISSION_SHOW_DIALOG = "permission_bundle_show_dialog"
    const val PERMISSION_INTERNAL = "permission_bundle_internal"

    /**
     * Each call builds a fresh mediator holding the activity; nothing is cached here.
     */
    fun init(activity: FragmentActivity): PermissionMediator {
        return PermissionMediator(activity)
    }

    fun isGranted(context: Context, permission: String): Boolean {
        val permissionStatus = ContextCompat.checkSelfPermission(context, permission)
        return permissionStatus == PackageManager.PERMISSION_GRANTED
    }

    /**
     * 根据授权结果、记录的拒绝次数与时间以及 shouldShowRequestPermissionRationale 判断单个权限的状态
     */
    fun getPermissionGrantedStatus(activity: Activity, permission: String): PermissionStatus {
        // 判断当前系统版本是否存在该权限
        if (!hasNewPermissionInCurrentTarget(permission)) return PermissionStatus.Unknown
        // system overlay permission 特殊判断
        if (permission == Manifest.permission.SYSTEM_ALERT_WINDOW &&
            PlatformUtils.greaterEqualM() && Settings.canDrawOverlays(activity)) {
            // Overlay access is granted through system settings rather than the runtime dialog, so
            // it is checked separately; the greaterEqualM test short-circuits so canDrawOverlays
            // is only called on M and later, and a false result falls through to the normal
            // checks.
            return PermissionStatus.Granted
        }
        // 是否默认状态-已授权
        if (PermissionHelper.isGranted(activity, permission)) {
            if (DEBUG_MODE) Log.d("OmniSDK=> $TAG", "getPermissionGrantedStatus: $permission isGranted.")
            // Returning here means a stored deny history is ignored once the permission is
            // granted.
            return PermissionStatus.Granted
        }
        // 判断是否已申请过权限
        val permissionStatus = SharePreferenceUtils.getPermissionStatus(
            activity, permission
        )
        // The stored record splits into a deny count and a last-deny timestamp, in the same
        // milliseconds as System.currentTimeMillis.
        val (denyTimes, denyTimestamp) = permissionStatus
        // 是否拒绝过一次或多次
        val isDeniedStatus = PermissionHelper.showRationaleStatus(activity, permission)
        if (DEBUG_MODE) Log.d("OmniSDK=> $TAG", "isGrantedOrShownRationale: $permission permissionStatus-$permissionStatus, isDeniedStatus-$isDeniedStatus.")
        // 没申请过权限
        if (denyTimes == 0 && denyTimestamp == 0L && !isDeniedStatus) {
            if (DEBUG_MODE) Log.d("OmniSDK=> $TAG", "isGrantedOrShownRationale: $permission not requested.")
            // Only the exact triple of count 0, timestamp 0 and no rationale counts as never
            // asked; count 0 with a nonzero timestamp or a true rationale flag continues below.
            return PermissionStatus.UnApply
        }
        // 拒绝时间限制
        val longTime = System.currentTimeMillis()
        val timeLimit = SharePreferenceUtils.getPermissionTimeLimit(activity)
        // 是否在限制时间内
        val isLimit = (longTime - denyTimestamp) <= timeLimit
        if (DEBUG_MODE) Log.d("OmniSDK=> $TAG", "isGrantedOrShownRationale: timeLimit $timeLimit, isLimit:$isLimit.")
        // Count 0 maps only to the UnApply pair. Count 1 and every other count, negatives
        // included, map alike: rationale true gives the DeniedOnce pair and false gives the
        // DeniedForever pair. isLimit picks the 48 variant.
        return when(denyTimes) {
            0 -> if (isLimit) PermissionStatus.UnApply48 else PermissionStatus.UnApply
            1 -> if (isDeniedStatus) {// 第1次拒绝
                // 拒绝一次不提示再次请求，或者不给申请
                if (isLimit) PermissionStatus.DeniedOnce48 else PermissionStatus.DeniedOnce
            } else {
                // 拒绝多次或者拒绝一次且不能再次提示，或者不给申请
                if (isLimit) PermissionStatus.DeniedForever48 else PermissionStatus.DeniedForever
            }
            else -> if (isDeniedStatus) {
                if (isLimit) PermissionStatus.DeniedOnce48 else PermissionStatus.DeniedOnce
            } else {
                // 拒绝多次或者拒绝一次且不能再次提示，或者不给申请
                if (isLimit) PermissionStatus.DeniedForever48 else PermissionStatus.DeniedForever
            }
        }
    }

    /**
     * On S and later it first tries a reflective call on the application's PackageManager. Any
     * exception there, including a failed Boolean cast, falls through to the ActivityCompat check,
     * and the result is false if that also throws.
     */
    private fun showRationaleStatus(activity: Activity, permission: String): Boolean {
        if (PlatformUtils.greaterEqualS()) {
            try {
                // Android12/S 通过反射调用，适配Android12
                val shouldMethod = PackageManager::class.java.getMethod(
                    "shouldShowRequestPermissionRationale", String::class.java
                )
                val showRationale = shouldMethod.invoke(
                    activity.application.packageManager, permission
                )
                return showRationale as Boolean
            } catch (e: NoSuchMethodException) {
                if (DEBUG_MODE) e.printStackTrace()
            } catch (e: InvocationTargetException) {
                if (DEBUG_MODE) e.printStackTrace()
            } catch (e: IllegalAccessException) {
                if (DEBUG_MODE) e.printStackTrace()
            } catch (e: Exception) {
                if (DEBUG_MODE) e.printStackTrace()
            }
        }
        try {
            return ActivityCompat.shouldShowRequestPermissionRationale(
                activity, permission
            )
        } catch (e: Exception) {
            if (DEBUG_MODE) e.printStackTrace()
        }
        return false
    }

    fun hasStoragePermission(context: Context): Boolean {
        // Only WRITE_EXTERNAL_STORAGE is checked, not the READ_MEDIA_* permissions.
        return isGranted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    fun areNotificationsEnabled(context: Context): Boolean {
        // Reports the app-wide notification switch, which can be off even when POST_NOTIFICATIONS
        // is granted.
        return NotificationManagerCompat.from(context).areNotificationsEnabled()
    }

    private fun hasNewPermissionInCurrentTarget(permission: String): Boolean {
        // Maps each permission to the API level that added it. Example: POST_NOTIFICATIONS on SDK
        // 31 gives 33 <= 31, which is false, so the caller returns Unknown.
        val permissionMinSdkInt: Int = when (permission) {
            Manifest.permission.ACCESS_BACKGROUND_LOCATION -> Build.VERSION_CODES.Q
            Manifest.permission.MANAGE_EXTERNAL_STORAGE -> Build.VERSION_CODES.R
            Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_ADVERTISE,
            Manifest.permission.BLUETOOTH_CONNECT -> Build.VERSION_CODES.S
            Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.READ_MEDIA_VIDEO,
            Manifest.permission.READ_MEDIA_AUDIO,
            Manifest.permission.POST_NOTIFICATIONS,
            Manifest.permission.NEARBY_WIFI_DEVICES,
            Manifest.permission.BODY_SENSORS_BACKGROUND -> Build.VERSION_CODES.TIRAMISU
            else -> return true
        }
        // 当前系统版本不低于权限引入的版本
        return permissionMinSdkInt <= Build.VERSION.SDK_INT
    }
}
