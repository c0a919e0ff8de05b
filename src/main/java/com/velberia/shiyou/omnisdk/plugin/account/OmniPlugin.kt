/*
 * Passes the plugin host's lifecycle and account calls on to the AccountApi singleton. Login,
 * logout, switch and bind each hand over a callback built for their result type, and that callback
 * logs the outcome and posts success, cancel or failure on OmniBus. Delete and restore instead
 * open the account center with an action and post nothing here. Lifecycle calls reach AccountApi
 * only after the superclass has handled them.
 */
package com.velberia.shiyou.omnisdk.plugin.account

import android.app.Activity
import android.os.Bundle
import com.velberia.shiyou.omnisdk.basic.LogUtils
import com.velberia.shiyou.omnisdk.core.bus.OmniBus
import com.velberia.shiyou.omnisdk.core.bus.entity.AccountResult
import com.velberia.shiyou.omnisdk.core.bus.entity.postAccountProjectCancel
import com.velberia.shiyou.omnisdk.core.bus.entity.postAccountProjectFailure
import com.velberia.shiyou.omnisdk.core.bus.entity.postAccountProjectSuccess
import com.velberia.shiyou.omnisdk.core.config.PluginFunctionName
import com.velberia.shiyou.omnisdk.core.entity.User
import com.velberia.shiyou.omnisdk.core.plugin.GeneralPlugin

class OmniPlugin : GeneralPlugin() {

    private val tag = "OmniAccountPlugin# "

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        super.onCreate(activity, savedInstanceState)
        AccountApi.instance.onCreate(activity)
    }

    override fun onDestroy(activity: Activity) {
        super.onDestroy(activity)
        AccountApi.instance.onDestroy()
    }

    override fun login(activity: Activity, loginParam: Map<String, String>) {
        AccountApi.instance.login(
            activity,
            loginParam,
            createCallback(AccountResult.Type.LOGIN)
        )
    }

    override fun logout(activity: Activity) {
        AccountApi.instance.logout(activity, createCallback(AccountResult.Type.LOGOUT))
    }

    override fun switchAccount(activity: Activity, switchParam: Map<String, String>) {
        AccountApi.instance.switchAccount(
            activity,
            switchParam,
            createCallback(AccountResult.Type.SWITCH)
        )
    }

    override fun bindAccount(activity: Activity, bindParam: Map<String, String>) {
        AccountApi.instance.bindAccount(activity, bindParam, createCallback(AccountResult.Type.BIND))
    }

    /**
     * isCustomUI is not read; the account center is opened with the delete action either way, and
     * restore below follows the same pattern.
     */
    override fun deleteAccount(activity: Activity, isCustomUI: Boolean) {
        AccountApi.instance.openAccountCenter(activity, ACTION.DELETE_ACCOUNT)
    }

    override fun restoreAccount(activity: Activity, isCustomUI: Boolean) {
        AccountApi.instance.openAccountCenter(activity, ACTION.CANCEL_DELETE_ACCOUNT)
    }

    /**
     * Each callback carries the given type into every event it posts, so listeners can tell a
     * login result from a bind result.
     */
    private inline fun <reified T> createCallback(type: AccountResult.Type): AccountApiCallback<T> {
        return object : AccountApiCallback<T> {
            override fun onSuccess(result: T) {
                LogUtils.d(tag, "AccountApiCallback.onSuccess(result: T) called");
                // A User result is attached to the success event; any other result posts the event
                // with no payload.
                when (result) {
                    is User -> OmniBus.postAccountProjectSuccess(type, result)
                    else -> OmniBus.postAccountProjectSuccess(type)
                }
            }

            override fun onCancel() {
                LogUtils.e(tag, "AccountApiCallback.onCancel() called");
                OmniBus.postAccountProjectCancel(type)
            }

            /**
             * channelError may be null; both pairs are logged and forwarded unchanged.
             */
            override fun onError(sdkError: Pair<Int, String>, channelError: Pair<Int, String>?) {
                LogUtils.e(
                    tag,
                    "AccountApiCallback.onError() called, [ " +
                            sdkError + " , " +
                            channelError + " ]"
                )
                OmniBus.postAccountProjectFailure(type, sdkError, channelError)
            }

        }
    }

    /**
     * Only the LOGIN function name returns true.
     */
    override fun isSupported(functionName: String): Boolean {
        return functionName == PluginFunctionName.LOGIN.name
    }

    /**
     * The only accepted name is "openAccountCenter", the same as the public method below.
     */
    override fun isMethodSupported(methodName: String): Boolean {
        return "openAccountCenter" == methodName
    }

    /**
     * Opens the account center without an action, unlike deleteAccount and restoreAccount.
     */
    fun openAccountCenter(activity: Activity) {
        LogUtils.d(tag, "openAccountCenter called")
        AccountApi.instance.openAccountCenter(activity)
    }

}
