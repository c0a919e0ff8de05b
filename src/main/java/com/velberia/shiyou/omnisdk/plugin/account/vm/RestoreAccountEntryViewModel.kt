/*
 * Sends a request to cancel a pending account deletion for the cached logged-in user and reports
 * how it went. onCancelDeleteAccountClose checks the user first, then launches the model call on
 * the injected coroutine scope and hands the result to handleCancelDeleteAccountResult. Every
 * outcome goes either to the ResponseCallback, when one was given, or is posted to
 * cancelAccountCloseResult as a code/reason pair, where code 0 means success. The shared curUser
 * object is switched back to NORMAL on success.
 */
package com.velberia.shiyou.omnisdk.plugin.account.vm

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.velberia.shiyou.omnisdk.basic.build.DEBUG_MODE
import com.velberia.shiyou.omnisdk.core.callback.inner.ResponseCallback
import com.velberia.shiyou.omnisdk.core.entity.SGResult
import com.velberia.shiyou.omnisdk.plugin.account.AccountApi
import com.velberia.shiyou.omnisdk.plugin.account.OmniAccountStatus
import com.velberia.shiyou.omnisdk.plugin.account.ResponseCode
import com.velberia.shiyou.omnisdk.plugin.account.model.RestoreAccountEntryModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class RestoreAccountEntryViewModel(
        private val model: RestoreAccountEntryModel,
        coroutineScope: CoroutineScope,
        private val callback: ResponseCallback? = null
) : BaseViewModel(coroutineScope) {

    /**
     * Captured once when the view model is built, so a different user cached later is not seen
     * here, though changes made to this same object are.
     */
    private var curUser = AccountApi.instance.cacheLoggedInUser

    /**
     * Written with postValue so it can be set from the coroutine's thread; it is only fed when no
     * callback was supplied.
     */
    private val _cancelAccountCloseResult = MutableLiveData<Pair<Int, String>>()
    val cancelAccountCloseResult: LiveData<Pair<Int, String>>
        get() = _cancelAccountCloseResult

    fun onCancelDeleteAccountClose() {
        // The local copy lets the null and blank checks smart-cast, which the mutable curUser
        // property would not allow.
        val cachedUser = curUser
        if (cachedUser == null || cachedUser.authUserId.isNullOrBlank() || cachedUser.tokenId.isNullOrBlank()) {
            callbackCancelAccountCloseError(ResponseCode.loginStateInvalid)
            return
        }

        // An account in the normal state has nothing to restore
        if (cachedUser.state == OmniAccountStatus.NORMAL) {
            callbackCancelAccountCloseError(ResponseCode.restoreAccountRequestInvalidForNormalAccount)
            return
        }

        // The coroutine reads curUser again rather than the checked copy, and runs on the scope
        // passed in from the factory.
        job = coroutineScope.launch {
            curUser?.let { user ->
                if (DEBUG_MODE) {
                    Log.d("OmniSDK=> $tag", "user_id = ${user.authUserId}")
                }
                // The model may return null, and handleCancelDeleteAccountResult reports that as a
                // network error.
                val result = model.cancelDeleteAccount(user.authUserId, user.tokenId)
                handleCancelDeleteAccountResult(result)
            }
        }
    }

    private fun handleCancelDeleteAccountResult(sgResult: SGResult<Any>?) {
        if (sgResult != null) {
            if (sgResult.code == 0) {
                // Marking the user NORMAL means a second call fails at the NORMAL check with
                // restoreAccountRequestInvalidForNormalAccount instead of sending another request.
                curUser?.state = OmniAccountStatus.NORMAL //回归正常
                if (callback != null) {
                    callback.onSuccess()
                } else {
                    _cancelAccountCloseResult.postValue(0 to sgResult.reason)
                }
            } else {
                callbackCancelAccountCloseError(sgResult.code to sgResult.reason)
            }
        } else {
            // A null result has no server code, so the networkError code is paired with a fixed
            // reason string.
            callbackCancelAccountCloseError(
                    ResponseCode.networkError.first to "request user/deletion/terminate result is null"
            )
        }
    }

    /**
     * Like the success path, failures reach exactly one destination: the callback when present,
     * otherwise the LiveData.
     */
    private fun callbackCancelAccountCloseError(result: Pair<Int, String>) {
        if (callback != null) {
            callback.onFailure(result.first to result.second)
        } else {
            _cancelAccountCloseResult.postValue(result)
        }
    }

}
