/*
 * Classifies a permission as granted, denied once, denied forever, not yet requested or unknown,
 * with time-limited variants.
 */
package com.velberia.shiyou.omnisdk.core.permission

/**
 * A permission's state as PermissionHelper reads it. The 48 variants mean the last denial is
 * still within the configured time limit, so the SDK does not ask again yet.
 */
enum class PermissionStatus {
    Granted, DeniedOnce, DeniedOnce48, DeniedForever, DeniedForever48, UnApply, UnApply48, Unknown
}
