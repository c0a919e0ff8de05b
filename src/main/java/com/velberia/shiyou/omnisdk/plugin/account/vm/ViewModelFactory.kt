/*
 * Builds the account plugin's view models for ViewModelProvider, giving each one a new model
 * instance and the coroutine scope passed to this factory. RestoreAccountEntryViewModel is created
 * without a callback, so its results reach observers only through its LiveData.
 */
package com.velberia.shiyou.omnisdk.plugin.account.vm

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.velberia.shiyou.omnisdk.plugin.account.model.BindEntryModel
import com.velberia.shiyou.omnisdk.plugin.account.model.DeleteAccountEntryModel
import com.velberia.shiyou.omnisdk.plugin.account.model.LoginEntryModel
import com.velberia.shiyou.omnisdk.plugin.account.model.RestoreAccountEntryModel
import kotlinx.coroutines.CoroutineScope

/**
 * ViewModelFactory
 * Create ViewModel
 */
class ViewModelFactory(private val coroutineScope: CoroutineScope) : ViewModelProvider.Factory {
    /**
     * The cast to T is unchecked; it holds only because each branch builds the class its test
     * matched.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Branches are tried in order and the first match wins; because isAssignableFrom also
        // matches supertypes, asking for ViewModel itself returns a LoginEntryViewModel, and any
        // unlisted class throws IllegalArgumentException.
        return when {
            modelClass.isAssignableFrom(LoginEntryViewModel::class.java) ->
                LoginEntryViewModel(LoginEntryModel(), coroutineScope)
            modelClass.isAssignableFrom(BindEntryViewModel::class.java) ->
                BindEntryViewModel(BindEntryModel(), coroutineScope)
            modelClass.isAssignableFrom(DeleteAccountEntryViewModel::class.java) ->
                DeleteAccountEntryViewModel(DeleteAccountEntryModel(), coroutineScope)
            modelClass.isAssignableFrom(RestoreAccountEntryViewModel::class.java) ->
                RestoreAccountEntryViewModel(RestoreAccountEntryModel(), coroutineScope)
            else -> throw IllegalArgumentException("Unknown ViewModel Class")
        } as T
    }
}
