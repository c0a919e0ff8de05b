/*
 * Base class for account-screen fragments. It resolves its layout from a resource name, inflates
 * that layout once and keeps it, and runs initViewModel then initView only on the first
 * onViewCreated. onAttach must run first, because it fills TAG, the class name used for navigation
 * ids, and the layout id that onCreateView inflates. Navigation builds destination id names from
 * the class name plus a given name and only follows actions of the current destination. A
 * processing dialog forwards user cancellation to vm, and onDestroy closes the dialog and cancels
 * the IO coroutine scope.
 */
package com.velberia.shiyou.omnisdk.plugin.account.view

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.velberia.shiyou.omnisdk.basic.LogUtils
import com.velberia.shiyou.omnisdk.basic.build.DEBUG_MODE
import com.velberia.shiyou.omnisdk.basic.camelToUnderscore
import com.velberia.shiyou.omnisdk.basic.getId
import com.velberia.shiyou.omnisdk.basic.getLayoutId
import com.velberia.shiyou.omnisdk.basic.showShortToast
import com.velberia.shiyou.omnisdk.plugin.account.R
import com.velberia.shiyou.omnisdk.plugin.account.utils.DialogUtil
import com.velberia.shiyou.omnisdk.plugin.account.vm.BaseViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel

abstract class BaseFragment(
    // 当前 Fragment 的 View 的名称
    var fragmentViewName: String = ""
) : Fragment() {

    lateinit var vm: BaseViewModel // ViewModel
    private lateinit var clazzSimpleName: String //当前类名
    var TAG = "" // 当前类名 TAG
    /**
     * Runs on Dispatchers.IO and is cancelled in onDestroy; the scope is not recreated, so work
     * launched in it afterwards is cancelled at once.
     */
    var coroutineScope = CoroutineScope(Dispatchers.IO)

    // 来源标识，用于判断当前 Fragment 是否为根 Fragment
    private val rootSource = "Root"
    /**
     * Replaced in onCreate by the fromSource argument when one is passed.
     */
    var fromSource = rootSource

    fun isRootFragment(): Boolean {
        return fromSource == rootSource
    }

    /*-------------- 原始Android生命周期 -----------------*/
    /*-------------- 原始Android生命周期 -----------------*/

    private var fragmentViewId = 0
    /**
     * Guards the init hooks: because fragmentView is kept across view recreation, onViewCreated
     * can run again for the same view and must not rebuild it.
     */
    private var initialized = false

    // 隐藏时将根视图设为 GONE，否则设为 VISIBLE
    var hidden = false
        set(value) {
            field = value
            if (value) {
                // Before inflation fragmentView is null, so only the flag is stored.
                fragmentView?.visibility = View.GONE
            } else {
                fragmentView?.visibility = View.VISIBLE
            }
        }
    private var fragmentView: View? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Subclasses need a simple name; for an anonymous class it is null and !! throws.
        clazzSimpleName = this::class.simpleName!!
        TAG = clazzSimpleName

        if (fragmentViewName.isBlank()) {
            // 若传入名称为空，则使用类名作为资源名称
            fragmentViewName = clazzSimpleName.camelToUnderscore()
        }
        fragmentViewId = fragmentViewName.getLayoutId(context)
        LogUtils.i(TAG, "onAttach(...) called")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LogUtils.i(TAG, "onCreate(...) called")

        arguments?.let {
            // getString falls back to rootSource when the key is absent, so the fragment stays a
            // root.
            fromSource = it.getString("fromSource", rootSource)
        }
        LogUtils.i(TAG, "fromSource = $fromSource")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        LogUtils.i(TAG, "onCreateView(...) called")

        if (fragmentView == null) {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            fragmentView = inflater.inflate(fragmentViewId, container, false)
        }
        return fragmentView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        LogUtils.i(TAG, "onViewCreated(...) called")

        if (initialized) {
            LogUtils.i(TAG, "already initialized")
        } else {
            LogUtils.i(TAG, "initializing...")
            initialized = true

            initViewModel()
            initView()
        }
    }

    /*-------------- 通用控件和方法 -----------------*/
    /*-------------- 通用控件和方法 -----------------*/

    private fun navigateBy(idName: String, args: Bundle) {
        // Does nothing when the fragment is not attached to a context.
        val context = context ?: return
        val destinationId = idName.getId(context)
        val navController = findNavController()
        // 检查当前目标是否与传入的目标相同
        if (navController.currentDestination?.id == destinationId) {
            LogUtils.e("Navigation", "Already at the destination, no need to navigate")
        }
        // 检查导航动作或目标是否存在
        else if (navController.currentDestination?.getAction(destinationId) != null) {
            navController.navigate(destinationId, args)
        } else {
            LogUtils.e(
                "Navigation",
                "Navigation action/destination $idName cannot be found from the current destination"
            )
        }
    }

    fun navigateTo(resId: String, args: Bundle = Bundle.EMPTY) {
        // The id name is the class name and resId, each passed through camelToUnderscore and
        // joined by an underscore. clazzSimpleName requires onAttach to have run.
        val destinationIdName =
            "${clazzSimpleName.camelToUnderscore()}_${resId.camelToUnderscore()}"
        navigateBy(destinationIdName, args)
    }

    fun navigateBack() {
        findNavController().popBackStack()
    }


    /*
     *UI 交互：
     * 1. 显示消息 Toast
     */
    fun showMessage(errorPair: Pair<Int, String>) {
        // Only the message text is shown; the Int in the pair is ignored.
        LogUtils.e(TAG, "Toast message => ${errorPair.second}")
        errorPair.second.showShortToast(activity)
    }

    fun showMessage(msg: String) {
        LogUtils.d(TAG, "Toast message => $msg")
        msg.showShortToast(activity)
    }

    fun logMessage(message: () -> String) {
        LogUtils.i(TAG, message())
    }

    private var processingDialog: Dialog? = null

    // 显示进度条弹窗
    fun showProcessingDialog() {
        processingDialog = DialogUtil.createProcessingDialog(
            requireActivity(),
            getString(R.string.omni_account_is_processing),
            true
        )
        // User cancellation is forwarded to vm, so initViewModel must have assigned vm before this
        // dialog is shown.
        processingDialog?.setOnCancelListener {
            // 取消SDK内部可取消的操作
            vm.cancelOperation()
        }
        processingDialog?.show()
    }

    // 关闭进度条弹窗
    fun dismissProcessingDialog() {
        try {
            processingDialog?.apply {
                // The listener is cleared first so that a programmatic dismissal does not call
                // vm.cancelOperation.
                setOnCancelListener {}
                cancel()
            }
            processingDialog = null
        } catch (e: Exception) {
            if (DEBUG_MODE) {
                e.printStackTrace()
            }
        }
    }

    /*-------------- 抽象方法 -----------------*/
    /*-------------- 抽象方法 -----------------*/

    abstract fun initViewModel()
    abstract fun initView()

    /*-------------- 原始Android生命周期 -----------------*/
    /*-------------- 原始Android生命周期 -----------------*/

    override fun onResume() {
        super.onResume()
        LogUtils.i(TAG, "onResume(...) called")
    }

    override fun onStop() {
        super.onStop()
        LogUtils.i(TAG, "onStop(...) called")
    }

    override fun onDestroy() {
        // The dialog is closed before the scope is cancelled. Both Errors and Exceptions from
        // cancel are caught so that super.onDestroy still runs.
        dismissProcessingDialog()
        try {
            coroutineScope.cancel()
        } catch (e: Exception) {
            if (DEBUG_MODE) {
                e.printStackTrace()
            }
        } catch (e: Error) {
            if (DEBUG_MODE) {
                e.printStackTrace()
            }
        }
        super.onDestroy()
        LogUtils.i(TAG, "onDestroy(...) called")
    }

    override fun onDetach() {
        super.onDetach()
        LogUtils.i(TAG, "onDetach(...) called")
    }

    /**
     * 结束当前 Activity
     */
    fun finishAndExit() {
        try {
            // requireActivity throws IllegalStateException when the fragment is detached. The
            // finally block then tries activity?.finish(), which also runs after a successful
            // finish.
            requireActivity().finish()
        } catch (e: IllegalStateException) {
            // 未关联 Activity，交由 finally 处理
        } catch (e: Exception) {
            // 忽略，交由 finally 处理
        } finally {
            try {
                this.activity?.finish()
            } catch (e: Exception) {
                // 忽略
            }
        }
    }

}
