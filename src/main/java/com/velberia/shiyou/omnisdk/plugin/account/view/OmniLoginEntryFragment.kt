/*
 * Shows the login entry screen and turns each key in AccountApi's accountOptions map ("google",
 * "facebook", "guest") into a visible button, hiding the rest. Each button shows the processing
 * dialog and hands the login to LoginEntryViewModel. The view model's loginResult and error
 * LiveData, observed in initViewModel, dismiss that dialog. A login result is reported to
 * AccountApi before the screen finishes, and an error shows a message. Activity results are
 * forwarded to the view model so it can finish third-party logins.
 */
package com.velberia.shiyou.omnisdk.plugin.account.view

import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.lifecycle.ViewModelProvider
import com.velberia.shiyou.omnisdk.basic.build.DEBUG_MODE
import com.velberia.shiyou.omnisdk.core.entity.User
import com.velberia.shiyou.omnisdk.plugin.account.AccountApi
import com.velberia.shiyou.omnisdk.plugin.account.action
import com.velberia.shiyou.omnisdk.plugin.account.vm.LoginEntryViewModel
import com.velberia.shiyou.omnisdk.plugin.account.vm.ViewModelFactory

class OmniLoginEntryFragment: BaseFragment() {

    private val ivBack: ImageView by FragmentViewPropertyDelegate()
    private val ivClose: ImageView by FragmentViewPropertyDelegate()

    // google login button
    private val rlGoogle: RelativeLayout by FragmentViewPropertyDelegate()

    // facebook login button
    private val rlFacebook: RelativeLayout by FragmentViewPropertyDelegate()

    // guest login button
    private val rlGuest: RelativeLayout by FragmentViewPropertyDelegate()

    /**
     * Set from the "loginType" argument in initView, and 0 when it is absent.
     */
    private var loginType:Int = 0
    /**
     * Maps an option key to the account type handed to the view model; the presence of a key alone
     * decides whether its button is shown.
     */
    private var loginMap: Map<String, Int> = AccountApi.instance.accountOptions

    //ViewModel
    private val viewModel: LoginEntryViewModel by lazy {
        // Built on first use through a factory given the fragment's coroutineScope, and also
        // assigned to vm.
        ViewModelProvider(this@OmniLoginEntryFragment, ViewModelFactory(coroutineScope))
            .get(LoginEntryViewModel::class.java).apply {
                vm = this
            }
    }

    override fun initView() {
        //hidden first and then controlled display
        hidden = true
        arguments?.let {
            loginType = it.getInt("loginType", 0)
        }
        if (DEBUG_MODE) {
            Log.i("OmniSDK=> $TAG", "loginType = $loginType")
        }
        // hidden is set true just above and showLoginOptions immediately sets it false, so
        // handleError rebuilds the options only if hidden is true again by then.
        showLoginOptions()
    }

    internal fun goClose(){
        if (DEBUG_MODE) {
            Log.i("OmniSDK=> $TAG", "goClose called")
        }
        // Only an exact true counts as root; a root screen reports a cancellation before
        // finishing, a nested one just finishes.
        if (true == isRootFragment()) {
            cancel()
        } else {
            finishAndExit()
        }
    }

    internal fun goBack(){
        if (DEBUG_MODE) {
            Log.i("OmniSDK=> $TAG", "goBack called")
        }
        navigateBack()
    }

    private fun showLoginOptions(){

        hidden = false

        // With nothing to go back to, back is made INVISIBLE rather than GONE, so it still takes
        // its space in the layout.
        if (true == isRootFragment()){
            if (DEBUG_MODE) {
                Log.i("OmniSDK=> $TAG", "isRootFragment = yes")
            }
            ivBack.visibility = View.INVISIBLE
        }else{
            if (DEBUG_MODE) {
                Log.i("OmniSDK=> $TAG", "isRootFragment = no")
            }
            ivBack.visibility = View.VISIBLE
            ivBack.action = this::goBack
        }

        ivClose.visibility = View.VISIBLE
        ivClose.action = this::goClose

        // check and show google button
        if(loginMap.containsKey("google")){
            rlGoogle.visibility = View.VISIBLE
            // The !! relies on the containsKey check above; the stored value is the account type
            // sent to the view model.
            rlGoogle.action = {
                loginWithThirdPartyAccount(loginMap["google"]!!, "google")
            }
        }else{
            rlGoogle.visibility = View.GONE
        }

        // check and show facebook button
        if (loginMap.containsKey("facebook")){
            rlFacebook.visibility = View.VISIBLE
            rlFacebook.action = {
                loginWithThirdPartyAccount(loginMap["facebook"]!!, "facebook")
            }
        }else{
            rlFacebook.visibility = View.GONE
        }

        // check and show guest button
        if (loginMap.containsKey("guest")){
            rlGuest.visibility = View.VISIBLE
            rlGuest.action = this::loginGuest
        }else{
            rlGuest.visibility = View.GONE
        }

    }

    override fun initViewModel() {
        // Both observers close the dialog opened by loginGuest or loginWithThirdPartyAccount
        // before handling the outcome.
        viewModel.loginResult.observe(this){
            dismissProcessingDialog()
            handleLoginResult(it)
        }

        viewModel.error.observe(this){
            dismissProcessingDialog()
            handleError(it)
        }
    }

    internal fun loginGuest(){
        if (DEBUG_MODE) {
            Log.i("OmniSDK=> $TAG", "loginGuest call")
        }
        showProcessingDialog()
        viewModel.loginGuest()
    }

    private fun loginWithThirdPartyAccount(accountType:Int, name:String){
        showProcessingDialog()
        // The view model gets the activity with the type and key name; results of activities it
        // launches come back through onActivityResult below.
        viewModel.loginWithThirdPartyAccount(requireActivity(), accountType, name)
    }

    private fun handleError(error: Pair<Int, String>){
        showMessage(error)

        // reset the show status when login failure.
        if (hidden){
            showLoginOptions()
        }

    }

    private fun handleLoginResult(user: User){
        AccountApi.instance.callbackAccountResult(user)
        finishAndExit()
    }

    private fun cancel(){
        AccountApi.instance.callbackAccountCancelled()
        finishAndExit()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Runs after the base handling so the view model sees every request and result code
        // reaching this fragment.
        viewModel.onActivityResult(requireActivity(), requestCode, resultCode, data)
    }
}
