/*
 * Shows the logged-in account (provider icon, nickname, uid) and lets the user link a Google or
 * Facebook account, switch account or open the advanced page. initView reads the cached user and
 * the account options from AccountApi and builds each row from them. Tapping an unlinked provider
 * row records bindType and asks BindEntryViewModel to bind; activity results are forwarded to the
 * same view model. The bindResult observer then uses bindType to update the matching row and
 * reports the bound user to AccountApi. Errors only close the processing dialog and show a
 * message.
 */
package com.velberia.shiyou.omnisdk.plugin.account.view

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.google.gson.internal.LinkedTreeMap
import com.velberia.shiyou.omnisdk.basic.getDrawable
import com.velberia.shiyou.omnisdk.basic.build.DEBUG_MODE
import com.velberia.shiyou.omnisdk.basic.toMap
import com.velberia.shiyou.omnisdk.core.config.SDKInfo
import com.velberia.shiyou.omnisdk.core.entity.User
import com.velberia.shiyou.omnisdk.plugin.account.AccountApi
import com.velberia.shiyou.omnisdk.plugin.account.OmniLoginType
import com.velberia.shiyou.omnisdk.plugin.account.R
import com.velberia.shiyou.omnisdk.plugin.account.getAccountImageDrawable
import com.velberia.shiyou.omnisdk.plugin.account.enableDeleteAccount
import com.velberia.shiyou.omnisdk.plugin.account.action
import com.velberia.shiyou.omnisdk.plugin.account.vm.BindEntryViewModel
import com.velberia.shiyou.omnisdk.plugin.account.vm.ViewModelFactory
import androidx.lifecycle.ViewModelProvider

class OmniBindEntryFragment : BaseFragment() {

    private val ivClose: ImageView by FragmentViewPropertyDelegate()
    private val currentAccountIvIcon: ImageView by FragmentViewPropertyDelegate()
    private val currentAccountTvNickname: TextView by FragmentViewPropertyDelegate()
    private val currentAccountTvUid: TextView by FragmentViewPropertyDelegate()
    private val currentAccountIvCopy: ImageView by FragmentViewPropertyDelegate()
    private val rlLinkGoogle: RelativeLayout by FragmentViewPropertyDelegate()
    private val linkGoogleTvText: TextView by FragmentViewPropertyDelegate()
    private val rlLinkFacebook: RelativeLayout by FragmentViewPropertyDelegate()
    private val linkFacebookTvText: TextView by FragmentViewPropertyDelegate()
    private val switchAccountTvText: TextView by FragmentViewPropertyDelegate()
    private val rlSetting: RelativeLayout by FragmentViewPropertyDelegate()
    private val settingTvText: TextView by FragmentViewPropertyDelegate()
    /**
     * Provider key ("google", "facebook") to the Int account type handed to the view model; a
     * key's presence decides whether that provider's row is shown at all.
     */
    private val loginMap = AccountApi.instance.accountOptions
    /**
     * Read when the fragment is constructed, so a user must already be cached by then or
     * construction throws.
     */
    private val user = AccountApi.instance.cacheLoggedInUser!!

    /**
     * Built on first access with a factory tied to this fragment's coroutine scope; the instance
     * is also stored in vm.
     */
    private val viewModel: BindEntryViewModel by lazy {
        val factory = ViewModelFactory(this@OmniBindEntryFragment.coroutineScope)
        ViewModelProvider(this, factory)[BindEntryViewModel::class.java]
            .also {
                vm = it
            }
    }

    /**
     * Shared between the click handlers and the result observer: 4 after a Google tap, 3 after a
     * Facebook tap, 0 before any tap, which updateBindSuccessView ignores.
     */
    private var bindType: Int = 0

    override fun initView() {
        // The close icon is visible either way; only its handler differs. As root it goes through
        // goBack, which reports a cancel before exiting, while otherwise goClose exits with no
        // cancel callback.
        if (isRootFragment()) {
            ivClose.visibility = View.VISIBLE
            ivClose.action = {
                goBack()
            }
        } else {
            ivClose.visibility = View.VISIBLE
            ivClose.action = {
                goClose()
            }
        }

        context?.let {
            val drawable = getAccountImageDrawable(user.type).getDrawable(it)
            currentAccountIvIcon.setImageDrawable(drawable)
        }
        // Guest accounts have no nickname line; every account shows its uid.
        if (user.type == OmniLoginType.GUEST) {
            currentAccountTvNickname.visibility = View.GONE
        } else {
            currentAccountTvNickname.visibility = View.VISIBLE
            currentAccountTvNickname.text = user.showName
        }
        if (DEBUG_MODE) {
            Log.d("OmniSDK=> testAccount", "user.providerAccountInfos:${user.providerAccountInfos}")
        }
        // Each provider entry in this map is a Gson LinkedTreeMap whose "userName" is shown for
        // linked rows.
        val accountInfoMap = user.providerAccountInfos.toMap()
        currentAccountTvUid.text = user.cpUid
        currentAccountIvCopy.action = {
            copyUid()
        }
        if (loginMap.containsKey("google")) {
            rlLinkGoogle.visibility = View.VISIBLE
            // The row counts as linked when the user signed in with type 4 (the same code used as
            // bindType for Google) or already lists "google" among its login types; linked rows
            // show the provider user name and are disabled.
            if (user.type == 4 || user.supportLoginType.contains("google")) {
                // Already linked: show the provider's user name
                val text =
                    (accountInfoMap?.get("google") as LinkedTreeMap<*, *>).get("userName")
                linkGoogleTvText.text = text as String
                linkGoogleTvText.isEnabled = false
            } else {
                linkGoogleTvText.text = String.format(
                    getString(R.string.omni_account_link),
                    getString(R.string.omni_account_plugin_name_google)
                )
                linkGoogleTvText.isEnabled = true
            }
            // A click handler is attached only to an unlinked row, so tapping a linked row does
            // nothing.
            if (linkGoogleTvText.isEnabled) {
                rlLinkGoogle.action = {
                    bindType = 4
                    linkWithThirdPartyAccount(loginMap["google"]!!, "google")
                }
            }
        } else {
            rlLinkGoogle.visibility = View.GONE
        }
        if (loginMap.containsKey("facebook")) {
            rlLinkFacebook.visibility = View.VISIBLE
            // Same rule as Google, with type 3 and the "facebook" entries.
            if (user.type == 3 || user.supportLoginType.contains("facebook")) {
                // Already linked: show the provider's user name
                val text = (accountInfoMap?.get("facebook") as LinkedTreeMap<*, *>)
                    .get("userName")
                linkFacebookTvText.text = text as String
                linkFacebookTvText.isEnabled = false
            } else {
                linkFacebookTvText.text = String.format(
                    getString(R.string.omni_account_link),
                    getString(R.string.omni_account_plugin_name_facebook)
                )
                linkFacebookTvText.isEnabled = true
            }
            if (linkFacebookTvText.isEnabled) {
                rlLinkFacebook.action = {
                    bindType = 3
                    linkWithThirdPartyAccount(loginMap["facebook"]!!, "facebook")
                }
            }
        } else {
            rlLinkFacebook.visibility = View.GONE
        }
        switchAccountTvText.action = {
            goSwitchPage()
        }
        settingTvText.action = {
            goSettingPage()
        }
        // The advanced/settings row appears only when SDKInfo enables account deletion.
        this.rlSetting.visibility = if (SDKInfo.enableDeleteAccount) {
            View.VISIBLE
        } else {
            View.GONE
        }
        hidden = false
    }

    private fun linkWithThirdPartyAccount(
        accountType: Int,
        cacheType: String
    ) {
        // The dialog stays up until one of the two observers in initViewModel dismisses it.
        showProcessingDialog()
        viewModel.bindWithThirdPartyAccount(requireActivity(), accountType, cacheType)
    }

    override fun initViewModel() {
        // On success the dialog closes first, then the tapped row is updated, then the bound user
        // is reported to AccountApi.
        viewModel.bindResult.observe(this, {
            dismissProcessingDialog()
            updateBindSuccessView(it)
            handleBindResult(it)
        })
        viewModel.error.observe(this, {
            dismissProcessingDialog()
            showMessage(it)
        })
    }

    private fun updateBindSuccessView(boundUser: User) {
        // Example: tapping Facebook sets bindType to 3, so a successful bind puts
        // boundUser.showName on the Facebook row and disables it; any other value leaves both rows
        // unchanged.
        when (bindType) {
            3 -> {
                linkFacebookTvText.text = boundUser.showName
                linkFacebookTvText.isEnabled = false
            }
            4 -> {
                linkGoogleTvText.text = boundUser.showName
                linkGoogleTvText.isEnabled = false
            }
        }
    }

    private fun handleBindResult(user: User) {
        AccountApi.instance.callbackAccountBindResult(user)
    }

    private fun goClose() {
        finishAndExit()
    }

    private fun copyUid() {
        val clipboard =
            requireActivity().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // Copies the same cpUid that is shown in the uid text view.
        val clip = ClipData.newPlainText("account uid", user.cpUid)
        clipboard.setPrimaryClip(clip)
        showMessage(getString(R.string.omni_account_copy_tip))
    }

    private fun goSettingPage() {
        navigateTo("advanced_action")
    }

    private fun goSwitchPage() {
        navigateTo("switch_account_action")
    }

    private fun goBack() {
        // At the root there is no page to return to, so the flow is reported as cancelled and the
        // screen exits.
        if (isRootFragment()) {
            AccountApi.instance.callbackAccountCancelled()
            finishAndExit()
        } else {
            navigateBack()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Passes every activity result to the view model after the base class handles it.
        viewModel.onActivityResult(requireActivity(), requestCode, resultCode, data)
    }
}
