package com.velberia.shiyou.omnisdk.api.callback

/**
 * 权限请求回调
 */
@Deprecated("请使用requestPermissions")
interface PermissionCallback {
    /**
     * @param requestCode 请求码
     */
    fun onPermissionsGranted(requestCode: Int, perms: List<String>)

    /**
     * @param requestCode 请求码
     */
    fun onPermissionsDenied(requestCode: Int, perms: List<String>)
}
