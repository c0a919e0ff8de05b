/*
 * Runs the switch-account screen. Saved users are read from UserDb off the main thread into a
 * list, and the Google and Facebook buttons appear only when AccountApi's accountOptions has those
 * keys. Every choice goes through switchWithThirdPartyAccount, which shows a processing dialog and
 * hands off to LoginEntryViewModel. The loginResult and error observers set up in initViewModel
 * dismiss that dialog, then report the result or error through AccountApi. A positive switchType
 * argument hides the screen and starts a switch with the current channel's account type at once.
 */
package com.velberia.shiyou.omnisdk.plugin.account.view

import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.AdapterView
import androidx.lifecycle.ViewModelProvider
import com.velberia.shiyou.omnisdk.basic.build.DEBUG_MODE
import com.velberia.shiyou.omnisdk.basic.toSafeInt
import com.velberia.shiyou.omnisdk.core.channel.ChannelManager
import com.velberia.shiyou.omnisdk.core.config.SDKInfo
import com.velberia.shiyou.omnisdk.core.entity.User
import com.velberia.shiyou.omnisdk.plugin.account.AccountApi
import com.velberia.shiyou.omnisdk.plugin.account.OmniLoginType
import com.velberia.shiyou.omnisdk.plugin.account.R
import com.velberia.shiyou.omnisdk.plugin.account.getProviderValue
import com.velberia.shiyou.omnisdk.plugin.account.action
import com.velberia.shiyou.omnisdk.plugin.account.adapter.HistoryAccountAdapter
import com.velberia.shiyou.omnisdk.plugin.account.dialog.OmniNormalTipDialog
import com.velberia.shiyou.omnisdk.plugin.account.utils.UserDb
import com.velberia.shiyou.omnisdk.plugin.account.utils.getSupportLoginTypeSize
import com.velberia.shiyou.omnisdk.plugin.account.vm.LoginEntryViewModel
import com.velberia.shiyou.omnisdk.plugin.account.vm.ViewModelFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import android.widget.ImageView
import android.widget.ListView

class OmniSwitchEntryFragment : BaseFragment() {
    private val ivClose: ImageView by FragmentViewPropertyDelegate<ImageView>()
    private val ivBack: ImageView by FragmentViewPropertyDelegate<ImageView>()
    private val signInIvGoogle: ImageView by FragmentViewPropertyDelegate<ImageView>()
    private val signInIvFacebook: ImageView by FragmentViewPropertyDelegate<ImageView>()
    internal val lvAccountOptions: ListView by FragmentViewPropertyDelegate<ListView>()
    /**
     * Stays null until the background load finishes; the item click listener indexes into it with
     * the clicked position and the non-null assertion.
     */
    var historyAccountInfoList: List<User>? = null
    private var switchType = 0
    /**
     * For example, an argument of 2 gives true and the default 0 gives false; this flag picks both
     * the immediate auto switch in initView and the error path in initViewModel.
     */
    private val singleTypeSwitchMode: Boolean
        get() = switchType > 0
    /**
     * Both values are read once, when the fragment is constructed, so the buttons and guest checks
     * use that snapshot for the fragment's whole life.
     */
    private var loginMap = AccountApi.instance.accountOptions
    private val curUser = AccountApi.instance.cacheLoggedInUser
    /**
     * Lazy, so the channel id is only converted when the single-type auto switch first needs it.
     */
    private val currentChannelAccountType by lazy { SDKInfo.omniChannelId.toSafeInt(0) }
    private val currentChannelModuleName by lazy { ChannelManager.instance.model?.channel_name ?: "" }
    /**
     * The first access builds the view model with this fragment's coroutineScope and also stores
     * it in the base class's vm field.
     */
    private val viewModel: LoginEntryViewModel by lazy {
        ViewModelProvider(this, ViewModelFactory(coroutineScope)).get(LoginEntryViewModel::class.java)
            .also { vm ->
                this.vm = vm
            }
    }

    override fun initView() {
        if (DEBUG_MODE) {
            Log.i("OmniSDK=> $TAG", "OmniSwitchEntryFragment init view")
        }

        // Must run before the singleTypeSwitchMode check further down, which depends on this
        // value.
        arguments?.let { itArgument ->
            switchType = itArgument.getInt("switchType", 0)
        }

        // History users are loaded on the IO dispatcher, and the adapter and click listener are
        // then set on the main thread, because views may only be touched there. Both run in the
        // fragment's scope, so closing the screen cancels them.
        coroutineScope.launch {
            historyAccountInfoList = UserDb().loadHistoryUsers()

            launch(Dispatchers.Main) {
                historyAccountInfoList?.let { list ->
                    if (DEBUG_MODE) {
                        Log.i("OmniSDK=> $TAG", "historyAccountInfoList.size:${list.size}")
                    }
                    val adapter = HistoryAccountAdapter(
                        this@OmniSwitchEntryFragment,
                        System.currentTimeMillis() / 1000,
                        list
                    )
                    lvAccountOptions.adapter = adapter
                }

                // The listener is set even when the loaded list is null.
                lvAccountOptions.setOnItemClickListener(AdapterView.OnItemClickListener { adapterView, view, position, l ->
                    if (position == 0) {
                        return@OnItemClickListener
                    }
                    val user = historyAccountInfoList!![position]

                    // A guest whose getSupportLoginTypeSize count is exactly 1 gets a confirmation
                    // dialog first; every other user switches directly.
                    if (curUser?.type == OmniLoginType.GUEST && getSupportLoginTypeSize(curUser) == 1) {
                        showGuestAccountWarningTips(user.type, getProviderValue(user.type))
                    } else {
                        switchWithThirdPartyAccount(user.type, getProviderValue(user.type))
                    }
                })
            }

        }
        if (DEBUG_MODE) {
            Log.i("OmniSDK=> $TAG", "switchType = $switchType")
        }
        // The back arrow is shown and wired only when another fragment sits below this one to
        // return to.
        if (this.isRootFragment()) {
            ivBack.visibility = View.INVISIBLE
        } else {
            ivBack.visibility = View.VISIBLE
            ivBack.action = { goBack() }
        }
        // In single-type mode the screen is hidden and the switch starts straight away, without
        // waiting for a tap.
        if (singleTypeSwitchMode) {
            this.hidden = true
            switchWithThirdPartyAccount(currentChannelAccountType, currentChannelModuleName)
        } else {
            this.hidden = false
        }
        ivClose.action = { goClose() }
        if (loginMap.containsKey("google")) {
            signInIvGoogle.visibility = View.VISIBLE
            signInIvGoogle.action = {
                if (curUser?.type == OmniLoginType.GUEST && getSupportLoginTypeSize(curUser) == 1) {
                    // The warning dialog keeps this type and provider value, and its left button
                    // later switches with them.
                    showGuestAccountWarningTips(4, getProviderValue(4))
                } else {
                    switchWithThirdPartyAccount(loginMap["google"]!!,"google")
                }
            }
        } else {
            signInIvGoogle.visibility = View.GONE
        }
        if (loginMap.containsKey("facebook")) {
            signInIvFacebook.visibility = View.VISIBLE
            signInIvFacebook.action = {
                if (curUser?.type == OmniLoginType.GUEST && getSupportLoginTypeSize(curUser) == 1) {
                    showGuestAccountWarningTips(3, getProviderValue(3))
                } else {
                    switchWithThirdPartyAccount(loginMap["facebook"]!!,"facebook")
                }
            }
        } else {
            signInIvFacebook.visibility = View.GONE
        }

    }

    override fun initViewModel() {
        // Both observers dismiss the processing dialog that switchWithThirdPartyAccount opened.
        viewModel.loginResult.observe(this) { user ->
            dismissProcessingDialog()
            handleSwitchResult(user)
        }

        viewModel.error.observe(this) { error ->
            dismissProcessingDialog()
            // In single-type mode there is no visible screen to show a message on, so the error
            // goes back through AccountApi and the flow exits.
            if (singleTypeSwitchMode) {
                AccountApi.instance.callbackAccountError(error)
                finishAndExit()
            } else {
                showMessage(error)
            }
        }
    }

    internal fun switchWithThirdPartyAccount(accountType: Int, name: String) {
        if (DEBUG_MODE) {
            Log.i("OmniSDK=> $TAG", "start to switch with accountType:$accountType,name:$name")
        }
        showProcessingDialog()
        // Guest login takes no activity, while third-party switching needs the host activity to
        // start the provider's sign-in.
        if (accountType == OmniLoginType.GUEST) {
            viewModel.loginGuest()
        } else {
            viewModel.switchWithThirdPartyAccount(this.requireActivity(), accountType, name)
        }
    }

    private fun handleSwitchResult(user: User) {
        AccountApi.instance.callbackAccountSwitchResult(user)
        finishAndExit()
    }

    internal fun goBack() {
        navigateBack()
    }

    internal fun goClose() {
        // Cancellation is reported only from the root fragment; both branches exit.
        if (isRootFragment()) {
            AccountApi.instance.callbackAccountCancelled()
            finishAndExit()
        } else {
            finishAndExit()
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results from sign-in activities started by the view model are passed on here so it can
        // finish the switch.
        viewModel.onActivityResult(this.requireActivity(), requestCode, resultCode, data)
    }

    internal fun showGuestAccountWarningTips(accountType: Int, name: String) {
        val activity = context
        // When the fragment has no context, the call does nothing and no dialog appears.
        if (activity != null) {
            val dialog = OmniNormalTipDialog(activity)
            dialog.show()
            dialog.setContentText(getString(R.string.omni_account_guest_switch_account_tip))
                .setLeftText(getString(R.string.omni_account_guest_switch_account_btn_left))
                .setRightText(getString(R.string.omni_account_guest_switch_account_btn_right))
                .setOmniNormalTipDialogListener(object : OmniNormalTipDialog.OmniNormalTipDialogListener {
                    override fun onLeftClickListener() {
                        switchWithThirdPartyAccount(accountType, name)
                    }
                    override fun onRightClickListener() {
                        // The right button gives up on this switch and closes the flow, then calls
                        // OmniAccountMainActivity.bind with the saved context and 0.
                        finishAndExit()
                        OmniAccountMainActivity.bind(activity, 0) }
                })
        }
    }
}
