/*
 * Receives PermissionBuilder's outcome; allGranted is true exactly when deniedList is empty.
 */
package com.velberia.shiyou.omnisdk.core.permission.callback

interface RequestCallback {
    fun onResult(allGranted: Boolean, grantedList: List<String>, deniedList: List<String>)
}
