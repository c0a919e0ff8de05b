/*
 * Persists per-permission request history in shared preferences so that callers can wait before
 * asking again. One key holds a JSON map from each permission to a (count, timestamp) pair. The
 * Limited setters refresh the timestamp without counting, while the Denied setters add one to the
 * count. getPermissionStatus reads the pair back, and clearPermissionGrantedStatus drops entries.
 * A second key holds the wait in hours, which getPermissionTimeLimit returns in milliseconds.
 */
package com.velberia.shiyou.omnisdk.core.permission

import android.content.Context
import android.util.Log

import com.velberia.shiyou.omnisdk.basic.SharePreferenceUtils
import com.velberia.shiyou.omnisdk.basic.build.DEBUG_MODE
import com.velberia.shiyou.omnisdk.basic.toJson
import com.velberia.shiyou.omnisdk.basic.toMap
import com.velberia.shiyou.omnisdk.core.entity.SupportPlatform
import com.velberia.shiyou.omnisdk.core.manager.InitManager

/**
 * Preference key for the wait, stored as an int number of hours.
 */
private const val PERMISSION_TIME_LIMIT = "omni_permission_time_limit"
/**
 * Preference key for the JSON status map of all permissions.
 */
private const val PERMISSIONS_STATUS = "omni_permissions_status"


/**
 * 设置权限延时时间，默认海外为0,国内为48小时
 * @param context Context
 * @param timeLimit Int
 * @return Unit
 */
fun SharePreferenceUtils.setPermissionTimeLimit(context: Context, timeLimit: Int) {
    var pt = timeLimit
    // Any negative value selects the platform default. Zero and positive values are stored exactly
    // as given.
    if (pt < 0) {
        pt = when (InitManager.instance.supportPlatform) {
            SupportPlatform.OMNI_EN, SupportPlatform.SG -> {
                0
            }
            SupportPlatform.OMNI_CN, SupportPlatform.XG -> {
                48
            }
        }
    }
    putInt(PERMISSION_TIME_LIMIT, pt, context)
}

/**
 * Converts the stored hours to milliseconds, with 0 when nothing is stored. For example, 48 gives
 * 48 * 3600 * 1000 = 172,800,000.
 */
fun SharePreferenceUtils.getPermissionTimeLimit(context: Context) =
    getInt(PERMISSION_TIME_LIMIT, 0, context) * 3600 * 1000L

/**
 * 记录权限状态，不增加计数
 * @receiver SharePreferenceUtils
 * @param context Context
 * @param permission String
 */
fun SharePreferenceUtils.setPermissionsStatusLimited(context: Context, permission: String) =
    setPermissionsStatus(context, listOf(permission), 0)

/**
 * 记录权限状态，不增加计数
 * @receiver SharePreferenceUtils
 * @param context Context
 * @param permissions List<String>
 */
fun SharePreferenceUtils.setPermissionsStatusLimited(context: Context, permissions: List<String>) =
    setPermissionsStatus(context, permissions, 0)


/**
 * 记录权限状态，计数加一
 * @receiver SharePreferenceUtils
 * @param context Context
 * @param permission String
 */
fun SharePreferenceUtils.setPermissionsStatusDenied(context: Context, permission: String) =
    setPermissionsStatus(context, listOf(permission), 1)


/**
 * 记录权限状态，计数加一
 * @receiver SharePreferenceUtils
 * @param context Context
 * @param permissions List<String>
 */
fun SharePreferenceUtils.setPermissionsStatusDenied(context: Context, permissions: List<String>) =
    setPermissionsStatus(context, permissions, 1)


// 以 权限 -> (次数, 时间戳) 的形式保存
private fun setPermissionsStatus(
    context: Context,
    permissions: List<String>,
    count: Int = 0
) {

    //先取数据
    val map: Map<String, Any?>? =
        SharePreferenceUtils.getString(PERMISSIONS_STATUS, "", context).toMap()
    // When the stored string does not yield a map, a new map is written that holds only the given
    // permissions.
    if (map == null) {
        val mutableMap = mutableMapOf<String, Any?>()
        permissions.forEach { p ->
            mutableMap[p] = Pair(0 + count, System.currentTimeMillis())
        }
        SharePreferenceUtils.putString(PERMISSIONS_STATUS, mutableMap.toJson(), context)
    } else {
        val newMap = mutableMapOf<String, Any?>()
        // Copying the old map first keeps the entries of permissions that are not being updated.
        newMap.putAll(map)
        permissions.forEach { p ->
            var newCount: Int
            var newLongTime: Long
            val stored = map[p]
            if (stored == null) {
                newCount = 0 + count
                newLongTime = System.currentTimeMillis()
            } else {
                // The pair comes back from JSON as a map, and its first value is taken as the
                // count. For example, a stored count of 2 followed by a Denied call becomes 3. The
                // old timestamp is always replaced by the current time.
                newCount = (stored as Map<Any, Any>).values.toMutableList()[0] as Int
                newCount += count
                newLongTime = System.currentTimeMillis()
            }
            newMap[p] = Pair(newCount, newLongTime)
        }
        if (DEBUG_MODE) {
            Log.d("OmniSDK=> setPermissionsStatus", "map:$newMap")
        }
        SharePreferenceUtils.putString(PERMISSIONS_STATUS, newMap.toJson(), context)
    }
}


fun SharePreferenceUtils.getPermissionStatus(
    context: Context,
    permission: String
): Pair<Int, Long> {
    //先取数据
    val map: Map<String, Any?>? =
        getString(PERMISSIONS_STATUS, "", context).toMap()
    val info = map?.get(permission)
    if (DEBUG_MODE) {
        Log.d("OmniSDK=> getPermissionStatus", "map:$info")
    }
    if (DEBUG_MODE) {
        Log.d("OmniSDK=> getPermissionStatus", "permission:$permission")
    }
    // A permission with no record reads as count 0 and timestamp 0, as if it was last asked at the
    // epoch.
    val pair = if (info == null) {
        Pair(0, 0L)
    } else {
        val value = (info as Map<Any, Any>).values.toMutableList()
        // The first value is the count and the second is the timestamp, in the order they were
        // written.
        Pair(value[0] as Int, value[1] as Long)
    }
    if (DEBUG_MODE) {
        Log.d("OmniSDK=> getPermissionStatus", "pair:$pair")
    }
    return pair
}

/**
 * 清除权限记录
 * @receiver SharePreferenceUtils
 * @param context Context
 * @param permission String
 */
fun SharePreferenceUtils.clearPermissionGrantedStatus(
    context: Context,
    permission: String
) {
    //先取数据
    val map: MutableMap<String, Any>? =
        getString(PERMISSIONS_STATUS, "", context).toMap() as MutableMap<String, Any>?
    map?.let {
        // Nothing is written when no stored map could be read.
        it.remove(permission)
        putString(PERMISSIONS_STATUS, map.toJson(), context)
    }
}


/**
 * 清除权限记录
 * @receiver SharePreferenceUtils
 * @param context Context
 * @param permissions List<String>
 */
fun SharePreferenceUtils.clearPermissionGrantedStatus(
    context: Context,
    permissions: List<String>
) {
    //先取数据
    val map: MutableMap<String, Any>? =
        getString(PERMISSIONS_STATUS, "", context).toMap() as MutableMap<String, Any>?
    map?.let {
        // Names that have no entry are skipped without error, and the map is saved once after all
        // removals.
        permissions.forEach { p ->
            it.remove(p)
        }
        putString(PERMISSIONS_STATUS, map.toJson(), context)
    }
}
