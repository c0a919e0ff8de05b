/*
 * Declares the action calls each channel implements: permission checks and requests, exit
 * handling, app and channel identifiers, opening web pages and the app settings screen, emulator
 * detection and a rating dialog. The newer permission calls take a JSON string and a
 * Permission2Callback, while the deprecated members keep an older request-code and vararg style.
 */
package com.velberia.shiyou.omnisdk.api.interfaces

import android.app.Activity
import android.content.Context

import com.velberia.shiyou.omnisdk.api.callback.EmulatorCallback
import com.velberia.shiyou.omnisdk.api.callback.ExitCallback
import com.velberia.shiyou.omnisdk.api.callback.Permission2Callback
import com.velberia.shiyou.omnisdk.api.callback.PermissionCallback
import com.velberia.shiyou.omnisdk.api.callback.ResponseCallback

/**
 * onExit defaults gameCustom to false, so Kotlin callers may omit it. checkIsEmulator both returns
 * a Boolean and accepts a nullable callback.
 */
interface IAction {

    /**
     * Reports the state of one permission as an Int rather than the Boolean used by the deprecated
     * hasPermission.
     */
    fun getPermissionGrantedStatus(activity: Activity, permission: String): Int

    /**
     * Passes all requested permissions as one JSON string. The deprecated vararg
     * requestPermissions names this overload as its replacement.
     */
    fun requestPermissions(activity: Activity, permissionJson: String)

    /**
     * 注册权限申请回调
     * */
    fun registerPermissionsCallback(callback: Permission2Callback)

    /**
     * Deprecated in favor of the 2.3.1 calls, but it has no default body, so every implementer
     * must still define it.
     */
    @Deprecated("使用 2.3.1 新接口")
    fun checkCanRequestPermission(context: Context, permission: String): Boolean


    /**
     * Also deprecated; it returns a plain Boolean where getPermissionGrantedStatus returns an Int.
     */
    @Deprecated("使用 2.3.1 新接口")
    fun hasPermission(context: Context, permission: String): Boolean

    /**
     * 设置权限申请结果
     * */
    @Deprecated("使用 2.3.1 新接口")
    fun registerRequestPermissions(requestCode: Int, permissions: Array<String?>, grantResults: IntArray, callback: PermissionCallback)

    /**
     * 动态申请权限
     */
    @Deprecated("使用 2.3.1 新接口", replaceWith = ReplaceWith("OmniSDK.getInstance().requestPermissions(activity, permissionJson)"))
    fun requestPermissions(activity: Activity, requestCode: Int, requestRationale: String, vararg permissionNames: String)

    /**
     * 用户中心
     */
    @Deprecated("Not currently supported")
    fun openUserCenter(context: Context)

    /**
     * 退出
     */
    fun onExit(activity: Activity, callback: ExitCallback, gameCustom: Boolean = false)

    /**
     * 获取游戏Id
     * @return
     */
    fun getAppId(): String

    /**
     * 获取渠道Id
     * @return
     */
    fun getChannelId(): String

    /**
     * 获取渠道名称
     * @return
     */
    fun getChannelName(): String

    /**
     * 获取sdk版本号
     * @return
     */
    fun getSDKVersion(): String

    /**
     * 打开网页
     * @param context
     * @param url
     * @param jsonParams 跳转参数
     */
    fun openBrowserActivity(context: Context, url: String, jsonParams: String)

    /**
     * 获取渠道名
     * @param context
     * @return
     */
    fun getCpsName(context: Context): String?

    /**
     * 是否为模拟器
     * @param context 上下文
     * @param callback 回调
     * @param suspectNum
     * @return
     */
    fun checkIsEmulator(context: Context, callback: EmulatorCallback?, suspectNum: Int): Boolean

    /**
     * 调起评分面板
     * @param context
     * @param callback
     */
    fun showScoreDialog(context: Context, callback: ResponseCallback)

    /**
     * 跳转到系统当前应用信息设置界面
     */
    fun openApplicationDetailsSettings(context: Context)
}
