/*
 * Greets the cached logged-in user with an icon chosen by account type and a name that is
 * shortened when long. After three seconds it calls AccountApi.updateUser with the "welcomeFrom"
 * argument and closes. With no cached user it posts a login failure on OmniBus and closes at once.
 */
package com.velberia.shiyou.omnisdk.plugin.account.view

import android.widget.ImageView
import android.widget.TextView
import com.velberia.shiyou.omnisdk.basic.getDrawable
import com.velberia.shiyou.omnisdk.core.bus.OmniBus
import com.velberia.shiyou.omnisdk.core.bus.entity.AccountResult
import com.velberia.shiyou.omnisdk.core.bus.entity.postAccountProjectFailure
import com.velberia.shiyou.omnisdk.core.config.OmniResponseCode
import com.velberia.shiyou.omnisdk.plugin.account.AccountApi
import com.velberia.shiyou.omnisdk.plugin.account.OmniLoginType
import com.velberia.shiyou.omnisdk.plugin.account.R
import com.velberia.shiyou.omnisdk.plugin.account.getAccountImageDrawable
import android.os.CountDownTimer

class OmniWelcomeFragment: BaseFragment() {

    private val ivIcon:ImageView by FragmentViewPropertyDelegate()
    private val tvShowName:TextView by FragmentViewPropertyDelegate()

    private var openFrom: Int = 0

    override fun initView() {

        arguments?.let {
            openFrom = it.getInt("welcomeFrom", 0)
        }

        // The elvis branch runs only when there is no cached user, because the let block ends in
        // startCountDown and yields Unit.
        AccountApi.instance.cacheLoggedInUser?.let { user->
            context?.let{
                val userIcon = getAccountImageDrawable(user.type)
                ivIcon.setImageDrawable(userIcon.getDrawable(it))
            }

            val showName = when (user.type) {
                // guest account
                OmniLoginType.GUEST -> {
                    String.format(
                        getString(R.string.omni_account_welcome_account_guest_tip), user.cpUid
                    )
                }

                else -> {
                    user.showName.ifEmpty { user.cpUid }
                }
            }

            // Names over 16 characters keep the first 11 and last 5 characters; for example,
            // "abcdefghijklmnopqrst" (20 characters) becomes "abcdefghijk...pqrst", which is 19
            // characters.
            if (showName.length > 16){
                val showNameHead = showName.substring(0, 11)
                val showNameTail = showName.substring(showName.length - 5, showName.length)
                tvShowName.text = "$showNameHead...$showNameTail"
            }else{
                tvShowName.text = showName
            }

            startCountDown()
        } ?: errAction()
    }

    override fun initViewModel() {}

    /**
     * Posts a LOGIN failure with the loginFailed code and no payload before closing.
     */
    private fun errAction() {
        OmniBus.postAccountProjectFailure(
            AccountResult.Type.LOGIN,
            OmniResponseCode.loginFailed,
            null
        )
        finishAndExit()
    }

    private fun startCountDown(){

        // Runs for 3000 ms, and its 1000 ms ticks do nothing; only onFinish updates the user and
        // closes.
        object : CountDownTimer(3 * 1000L, 1000L) {

            override fun onTick(millisUntilFinished: Long) {

            }

            override fun onFinish() {
                AccountApi.instance.updateUser(openFrom)
                finishAndExit()
            }
        }.start()
    }

}
