package com.velberia.shiyou.omnisdk.project.interfaces

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.velberia.shiyou.omnisdk.core.callback.inner.ResponseCallback
import com.velberia.shiyou.omnisdk.core.callback.inner.ResultCallback
import com.velberia.shiyou.omnisdk.core.entity.ShareParam
import com.velberia.shiyou.omnisdk.project.callback.EmulatorCallback
import com.velberia.shiyou.omnisdk.project.callback.ExitCallback
import com.velberia.shiyou.omnisdk.project.callback.PermissionCallback

/**
 * @desc : 所有渠道都有可能有的接口能力
 */
interface IAction{
    // 发起请求
    fun invokeMethod(methodName: String, vararg objects: Any?)
    // 判断方法是否支持
    fun isMethodSupported(methodName: String): Boolean
    // 用户中心
    fun openUserCenter(context: Context)
    // 模拟器
    fun checkIsEmulator(context: Context, callback: EmulatorCallback, suspectNum: Int): Boolean
    // 退出游戏
    fun onExit(activity: Activity, callback: ExitCallback, gameCustom: Boolean = false)
    // 打开网页
    fun openBrowserActivity(context: Context, intent: Intent)
    /**
     * 请求权限（多个）
     *
     * @param permissionJson  permissions json
     */
    fun requestPermissions(activity: Activity, permissionJson: String)
    /**
     * 获取权限请求状态
     *
     * @param permission  Manifest.permission.xxxxx
     */
    fun getPermissionGrantedStatus(activity: Activity, permission: String): Int
    /**
     * 注册权限回调。
     */
    fun registerPermissionsCallback(callback: PermissionCallback)
    /**
     * 显示评分
     *
     * @param callback 服务器拉取评分策略，根据策略显示的时候回调
     */
    fun showScoreDialog(context: Context, callback: ResponseCallback)

    // 分享
    fun share(activity: Activity, platform: String, param: ShareParam, callback: ResponseCallback)
    // 获取社交信息
    fun getSocialInfo(activity: Activity, platformName: String, callback: ResultCallback)
    // 邀请好友
    fun invite(activity: Activity, platformName: String, json: String, callback: ResultCallback)
    // 获取社交关系列表
    fun getFriendInfo(activity: Activity, platformName: String, callback: ResultCallback)
}
