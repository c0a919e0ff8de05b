package com.velberia.shiyou.omnisdk.core.permission

import android.Manifest

/**
 * Permissions that are granted on a settings screen rather than through the system dialog.
 */
val allSpecialPermissions = setOf(
    Manifest.permission.SYSTEM_ALERT_WINDOW,
    Manifest.permission.MANAGE_EXTERNAL_STORAGE,
    Manifest.permission.WRITE_SETTINGS,
    Manifest.permission.REQUEST_INSTALL_PACKAGES,
    Manifest.permission.ACCESS_BACKGROUND_LOCATION,
    Manifest.permission.POST_NOTIFICATIONS
)
