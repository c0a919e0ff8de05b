/*
 * Shows the account-deletion entry screen for the cached logged-in user and switches it between a
 * "delete account" state and a "deletion pending" state with its date and a cancel button.
 * initView picks the starting state from the user's status. The delete path is a warning dialog,
 * then a processing dialog, then DeleteAccountEntryViewModel. The cancel path calls
 * RestoreAccountEntryViewModel. The observers in initViewModel close the processing dialog and
 * redraw the screen from each result, so they must be registered before either request can finish.
 */
package com.velberia.shiyou.omnisdk.plugin.account.view

import android.content.Context
import android.os.Build
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.RequiresApi
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.velberia.shiyou.omnisdk.basic.build.DEBUG_MODE
import com.velberia.shiyou.omnisdk.core.config.SDKInfo
import com.velberia.shiyou.omnisdk.core.entity.User
import com.velberia.shiyou.omnisdk.plugin.account.AccountApi
import com.velberia.shiyou.omnisdk.plugin.account.OmniAccountStatus
import com.velberia.shiyou.omnisdk.plugin.account.R
import com.velberia.shiyou.omnisdk.plugin.account.dialog.OmniNormalTipDialog
import com.velberia.shiyou.omnisdk.plugin.account.accountDeleteCoolingOffPeriod
import com.velberia.shiyou.omnisdk.plugin.account.action
import com.velberia.shiyou.omnisdk.plugin.account.vm.DeleteAccountEntryViewModel
import com.velberia.shiyou.omnisdk.plugin.account.vm.RestoreAccountEntryViewModel
import com.velberia.shiyou.omnisdk.plugin.account.vm.ViewModelFactory
import java.time.Instant
import java.time.ZoneId
import java.util.Calendar

class OmniAdvancedEntryFragment : BaseFragment() {
    private val ivBack: ImageView by FragmentViewPropertyDelegate()
    private val ivClose: ImageView by FragmentViewPropertyDelegate()

    private val deleteAccountTvText: TextView by FragmentViewPropertyDelegate()
    private val deleteAccountTvTime: TextView by FragmentViewPropertyDelegate()
    private val deleteAccountTvCancel: TextView by FragmentViewPropertyDelegate()

    /**
     * Read once when the fragment is built; the !! makes construction throw NullPointerException
     * if no logged-in user is cached.
     */
    private val user: User = AccountApi.instance.cacheLoggedInUser!!

    /**
     * Both lazy view models write themselves into vm when first created. Because initViewModel
     * touches this one first, the restore view model is the last one assigned here.
     */
    private val deleteViewModel by lazy {
        ViewModelProvider(this, ViewModelFactory(coroutineScope))
            .get(DeleteAccountEntryViewModel::class.java).also {
                vm = it
            }
    }

    private val restoreViewModel by lazy {
        ViewModelProvider(this, ViewModelFactory(coroutineScope))
            .get(RestoreAccountEntryViewModel::class.java).also {
                vm = it
            }
    }

    override fun initViewModel() {
        // A pair whose first value is 0 means success, and its second value is the deletion time
        // in epoch seconds as a string. Any other code shows the second value as a message.
        deleteViewModel.deleteAccountResult.observe(this, Observer { pair ->
            dismissProcessingDialog()
            if (pair.first == 0) {
                if (DEBUG_MODE) Log.d("OmniSDK=> deleteAccountResult success", "result:${pair.second}")
                showNormalStatusDeletingAccountView(pair.second)
            } else {
                showMessage(pair.second)
            }
        })

        restoreViewModel.cancelAccountCloseResult.observe(this, Observer { pair ->
            dismissProcessingDialog()
            if (pair.first == 0) {
                showNormalStatusDeleteAccountView()
            } else {
                // Unlike the delete observer, this passes the whole pair to showMessage.
                showMessage(pair)
            }
        })
    }

    override fun initView() {
        ivBack.action = ::goBack
        ivClose.action = ::goClose

        // Only NORMAL and DELETING change the layout. DELETED and any other state only log in
        // debug builds and leave the views as inflated.
        when (user.state) {

            OmniAccountStatus.NORMAL -> {
                showNormalStatusDeleteAccountView()
            }

            OmniAccountStatus.DELETING -> {
                showNormalStatusDeletingAccountView()
            }

            OmniAccountStatus.DELETED -> {
                if (DEBUG_MODE) {
                    Log.d("OmniSDK=> $TAG", "status deleted error")
                }
            }

            else -> {
                if (DEBUG_MODE) {
                    Log.d("OmniSDK=> $TAG", "status ${user.state} do what?")
                }
            }
        }
    }

    private fun goClose() {
        if (DEBUG_MODE) {
            Log.i("OmniSDK=> $TAG", "goClose called")
        }
        finishAndExit()
    }

    private fun goBack() {
        if (DEBUG_MODE) {
            Log.i("OmniSDK=> $TAG", "goBack called")
        }
        navigateBack()
    }

    /**
     * 展示常规的删除账号按钮
     */
    private fun showNormalStatusDeleteAccountView() {
        // Re-enabling and rebinding the button matters after a successful restore, because the
        // deleting view disabled it.
        deleteAccountTvText.isEnabled = true
        deleteAccountTvText.action = ::showDeleteAccountWarningTips

        deleteAccountTvTime.visibility = View.GONE
        deleteAccountTvCancel.visibility = View.GONE
    }

    /**
     * 展示正在执行注销账号行为时的删除账号按钮
     */
    private fun showNormalStatusDeletingAccountView(time: String = "") {
        deleteAccountTvText.isEnabled = false

        deleteAccountTvTime.isEnabled = false
        // An empty time means "now": a clock of 1234567890123 ms becomes "1234567890" seconds,
        // which matches the unit the view model result provides.
        deleteAccountTvTime.text = String.format(
            requireActivity().getString(R.string.omni_account_close_delete_account_time),
            formatDate(if (time == "") (System.currentTimeMillis() / 1000).toString() else time)
        )
        deleteAccountTvTime.visibility = View.VISIBLE

        deleteAccountTvCancel.visibility = View.VISIBLE
        deleteAccountTvCancel.action = ::doRestoreDeleteAccount
    }


    /**
     * 展示警告框
     */
    private fun showDeleteAccountWarningTips() {
        // Does nothing when the fragment has no context. The dialog is shown first and filled in
        // afterwards through the chained setters.
        context?.run {
            OmniNormalTipDialog(this).apply {
                show()
            }.setContentText(
                String.format(
                    getString(R.string.omni_account_delete_account_tip),
                    SDKInfo.accountDeleteCoolingOffPeriod
                )
            ).setLeftText(getString(R.string.omni_account_delete_account_btn_left))
                .setRightText(getString(R.string.omni_account_delete_account_btn_right))
                .setOmniNormalTipDialogListener(object : OmniNormalTipDialog.OmniNormalTipDialogListener {
                    override fun onRightClickListener() {
                        doDeleteAccount()
                    }

                    // The left button triggers no request.
                    override fun onLeftClickListener() {
                    }
                })

        }
    }

    /**
     * 提交注销账号的请求
     */
    private fun doDeleteAccount() {
        // The processing dialog stays up until the deleteAccountResult observer dismisses it.
        showProcessingDialog()
        deleteViewModel.onDeleteAccount()
    }

    /**
     * 还原被注销的账号
     */
    private fun doRestoreDeleteAccount() {
        // Dismissed by the cancelAccountCloseResult observer, which on success restores the normal
        // delete button.
        showProcessingDialog()
        restoreViewModel.onCancelDeleteAccountClose()
    }

    /**
     * @return 格式化后的时间
     */
    private fun formatDate(date: String): String {
        // Takes epoch seconds as a string. toLong throws NumberFormatException for non-numeric
        // input. Both branches return the same format in the device's default time zone.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            formatTimestamp(date.toLong())
        } else {
            formatDateBelowApi26(date)
        }
    }

    /**
     * 适用于26以下的调用
     */
    private fun formatDateBelowApi26(date: String): String {
        val cal = Calendar.getInstance()
        // The conversion to milliseconds is needed because Calendar works in milliseconds while
        // the input is in seconds.
        cal.timeInMillis = date.toLong() * 1000
        val year = cal.get(Calendar.YEAR)

        // Calendar.MONTH counts from 0, so 1 is added to match the 1–12 monthValue used on API 26
        // and later.
        val month = cal[Calendar.MONTH] + 1
        val day = cal[Calendar.DAY_OF_MONTH]
        return getSpecialDate(month, day, year)
    }


    /**
     * @return 格式化后的时间
     */
    @RequiresApi(Build.VERSION_CODES.O)
    fun formatTimestamp(timestamp: Long): String {
        val instant = Instant.ofEpochSecond(timestamp)
        val zonedDateTime = instant.atZone(ZoneId.systemDefault())
        val localDateTime = zonedDateTime.toLocalDateTime()

        val year = localDateTime.year
        val month: Int = localDateTime.monthValue
        val day: Int = localDateTime.dayOfMonth

        return getSpecialDate(month, day, year)
    }

    private fun getSpecialDate(month: Int, day: Int, year: Int): String {
        val months = context?.resources?.getStringArray(R.array.omni_account_month)
        // The month indexes the localized array from 0, so month 3 with day 7 gives months[2] + "
        // 7 " + year. With no context the name part is "", leaving a leading space.
        return ((months?.get(month - 1)) ?: "") + " " + day + " " + year
    }

}
