/*
 * Deletes the server account of the cached logged-in user and reports the outcome. onDeleteAccount
 * checks the user's authUserId and tokenId, then launches model.deleteAccount on the coroutine
 * scope. The result goes to handleDeleteAccountResult, which on code 0 marks the user DELETING.
 * Every outcome, success or error, goes to the callback when one was given and otherwise is posted
 * to deleteAccountResult, never to both.
 */
package com.velberia.shiyou.omnisdk.plugin.account.vm

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.velberia.shiyou.omnisdk.basic.build.DEBUG_MODE
import com.velberia.shiyou.omnisdk.core.callback.inner.ResponseCallback
import com.velberia.shiyou.omnisdk.core.entity.SGResult
import com.velberia.shiyou.omnisdk.core.entity.User
import com.velberia.shiyou.omnisdk.plugin.account.AccountApi
import com.velberia.shiyou.omnisdk.plugin.account.OmniAccountStatus
import com.velberia.shiyou.omnisdk.plugin.account.ResponseCode
import com.velberia.shiyou.omnisdk.plugin.account.ServerResponseCode
import com.velberia.shiyou.omnisdk.plugin.account.model.DeleteAccountEntryModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class DeleteAccountEntryViewModel(private val model: DeleteAccountEntryModel,
                                           coroutineScope: CoroutineScope,
                                           private val callback: ResponseCallback? = null
) : BaseViewModel(coroutineScope) {

    /**
     * Holds the cached user reference taken at construction, so assigning a new cacheLoggedInUser
     * later does not change it.
     */
    private var curUser: User? = AccountApi.instance.cacheLoggedInUser

    /**
     * Holds (code, message) pairs, where code 0 means success; it is only written when no callback
     * was passed.
     */
    private var _deleteAccountResult = MutableLiveData<Pair<Int, String>>()
    val deleteAccountResult: LiveData<Pair<Int, String>>
        get() = _deleteAccountResult

    fun onDeleteAccount() {
        curUser?.apply {
            if (!authUserId.isNullOrBlank() && !tokenId.isNullOrBlank()) {
                // The job is stored in the inherited job field, and curUser is read again inside
                // the coroutine because it is a var.
                job = (coroutineScope.launch {
                    curUser?.apply {
                        if (DEBUG_MODE) {
                            Log.d("OmniSDK=> " + this@DeleteAccountEntryViewModel.tag, "uid = $authUserId")
                        }
                        val result = model.deleteAccount(authUserId, tokenId)
                        handleDeleteAccountResult(result)
                    }
                })
                // This is a non-local return out of onDeleteAccount, so the error below runs only
                // when there is no user or the uid or token is blank.
                return
            }
        }
        // no logged-in user or missing credentials
        callbackCancelAccountError(ResponseCode.loginStateInvalid)
    }

    /**
     * A null result becomes the networkError code with a fixed message, and any nonzero code is
     * mapped through ServerResponseCode.getError with the server's reason.
     */
    private fun handleDeleteAccountResult(sgResult: SGResult<Pair<String, String>>?) {
        sgResult?.apply {
            if (sgResult.code == 0) {
                curUser?.state=OmniAccountStatus.DELETING
                if (callback!=null){
                    callback.onSuccess()
                }else{
                    // For example, a result of ("a", "b") posts 0 to "b", and a null pair posts 0
                    // to an empty string.
                    _deleteAccountResult.postValue(0 to sgResult.result?.second.orEmpty())
                }
            } else {
                callbackCancelAccountError(ServerResponseCode.getError(sgResult.code to sgResult.reason))
            }
        } ?: callbackCancelAccountError(ResponseCode.networkError.first to "request user/delete result is null")
    }

    private fun callbackCancelAccountError(result: Pair<Int, String>) {
        if (callback!=null){
            callback.onFailure(result.first to result.second)
        }else{
            // postValue lets this run off the main thread, but several posts made before the main
            // thread runs deliver only the last one.
            _deleteAccountResult.postValue(result)
        }
    }
}
