/*
 * A full-screen, touch-blocking payment progress screen that starts one payment through
 * OrderPayManager on its first resume. It listens on OmniBus for pay success, failure and cancel
 * events, and passes each outcome on through the postPayApi helpers. A success that needs server
 * verification looks up the delivered OrderTrade in the local database and calls
 * notifyServerDelivered. Depending on the result, it then closes, offers a retry button, or
 * reports a notify failure. All closing goes through dismissPayUI, which refuses while noClose is
 * true and otherwise releases OrderPayManager and finishes the host activity or removes the
 * fragment. The fragment is registered on OmniBus from onCreate until onDestroyView.
 */
package com.velberia.shiyou.omnisdk.project.ui

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import com.velberia.shiyou.omnisdk.api.bus.annotation.OmniSubscribe
import com.velberia.shiyou.omnisdk.basic.DialogUIUtils
import com.velberia.shiyou.omnisdk.basic.build.DEBUG_MODE
import com.velberia.shiyou.omnisdk.basic.showLongToast
import com.velberia.shiyou.omnisdk.basic.view.clicks
import com.velberia.shiyou.omnisdk.core.bus.OmniBus
import com.velberia.shiyou.omnisdk.core.bus.entity.PayResult
import com.velberia.shiyou.omnisdk.core.bus.entity.postPayApiCancel
import com.velberia.shiyou.omnisdk.core.bus.entity.postPayApiFailure
import com.velberia.shiyou.omnisdk.core.bus.entity.postPayApiSuccess
import com.velberia.shiyou.omnisdk.core.config.OmniResponseCode
import com.velberia.shiyou.omnisdk.core.db.orderTradeDao
import com.velberia.shiyou.omnisdk.core.entity.Order
import com.velberia.shiyou.omnisdk.core.entity.OrderStatus
import com.velberia.shiyou.omnisdk.core.entity.OrderTrade
import com.velberia.shiyou.omnisdk.core.entity.Product
import com.velberia.shiyou.omnisdk.project.R
import com.velberia.shiyou.omnisdk.project.manager.OrderPayManager
import com.velberia.shiyou.omnisdk.project.notifyServerDelivered
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * Argument keys; newInstance never sets PAY_PARAM_CONTAINER, so isContainerActivity stays false
 * unless a caller adds that key itself.
 */
internal const val PAY_PARAM_CONTAINER = "pay_param_container"
internal const val PAY_PARAM_PRODUCT = "pay_param_product"
internal const val PAY_PARAM_ORDER = "pay_param_order"

class PayFragment : Fragment() {
    /**
     * Counts OK-button presses that did not force a close; the press that finds it at 3 (the
     * fourth processed press) closes the screen regardless of state.
     */
    private var clickCount: Int = 0
    /**
     * Allows the "pay twice" warning dialog to appear at most once.
     */
    private var tryCount: Int = 1
    private var order: Order? = null
    private var product: Product? = null
    /**
     * SDK and channel code pairs saved when the delivery notice failed; the retry button posts
     * them as a success later, using !!, so they must be set before retry is offered.
     */
    private var codeMsg: Pair<Pair<Int, String>, Pair<Int, String>?>? = null

    /**
     * 是否可以重试
     */
    private var canTry: Boolean = false
    /**
     * Chooses how dismissPayUI closes: finish the host activity, or remove this fragment from
     * parentFragmentManager.
     */
    private var isContainerActivity: Boolean = false
    /**
     * Set on every dismissPayUI call, even a refused one; from then on, showTryButton changes
     * nothing.
     */
    private var hasDismissUI = false
    private var hasStartedPay: Boolean = false

    /**
     * 是否禁止关闭界面
     */
    private var noClose = true

    companion object {
        const val TAG = "PayFragment"
        /**
         * onResume dereferences both arguments with !!, so this factory (or equivalent arguments)
         * is required.
         */
        fun newInstance(product: Product, order: Order): PayFragment {
            return PayFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(PAY_PARAM_ORDER, order)
                    putParcelable(PAY_PARAM_PRODUCT, product)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bundle = arguments
        if (bundle != null) {
            isContainerActivity = bundle.getBoolean(PAY_PARAM_CONTAINER)
            order = bundle.getParcelable(PAY_PARAM_ORDER)
            product = bundle.getParcelable<Product>(PAY_PARAM_PRODUCT)
        }
        hasStartedPay = false
        // Registration lets the @OmniSubscribe methods below receive pay events.
        OmniBus.register(this)
    }

    private var payProgress: ProgressBar? = null
    private var contentTextView: TextView? = null
    private var singleOkButton: Button? = null
    private var retryButton: Button? = null
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        val fView = inflater.inflate(R.layout.omni_order_process_layout, container, false)
        fView.isClickable = false
        // Returning true consumes every touch on the root view, so nothing underneath the screen
        // can be tapped.
        fView.setOnTouchListener { v: View, event: MotionEvent -> true }
        payProgress = fView.findViewById<View>(R.id.progress) as ProgressBar
        contentTextView = fView.findViewById<View>(R.id.content) as TextView
        singleOkButton = fView.findViewById<View>(R.id.single_ok_button) as Button
        retryButton = fView.findViewById<View>(R.id.retry) as Button
        // Debounced by 800 ms, so in a burst of presses closer together than that, only the last
        // one is handled.
        singleOkButton?.clicks()?.debounce(800)?.onEach {
            if (DEBUG_MODE) Log.d("OmniSDK=> $TAG", "canTry:${canTry}, tryCount:$tryCount ,${canTry && tryCount >0}")
            if (DEBUG_MODE) Log.d("OmniSDK=> $TAG", "clickCount: $clickCount")
            if (clickCount >= 3) {
                noClose = false
                dismissPayUI("click three")
            } else {
                clickCount++
                if (canTry && tryCount >0) {
                    if (DEBUG_MODE) Log.i("OmniSDK=> $TAG", "try notify")
                    tryCount--
                    context?.let {
                        DialogUIUtils.showDialog(
                            it,
                            getString(R.string.omni_pay_twice_dialog_title),
                            getString(R.string.omni_pay_twice_dialog_content),
                        ) { di, which ->
                            di?.dismiss()
                        }
                    }
                } else {
                    // Before any outcome arrives, noClose is still true, so this only shows the
                    // purchase-in-progress toast.
                    dismissPayUI("singleOkButton")
                }
            }
        }?.launchIn(MainScope())
        // Hides the retry button and shows progress, then repeats the delivery notice off the main
        // thread. Result 1 or 3 posts a success with the saved codeMsg and closes; result 2 shows
        // the retry button again.
        retryButton?.clicks()?.debounce(800)?.onEach {
            showTryButton(false)
            CoroutineScope(Dispatchers.IO).launch {
                // If the fragment is no longer attached, nothing is posted, and the progress state
                // stays as set above.
                context?.let { _ctx ->
                    when (notifyServiceDeliver(_ctx)) {
                        // Unlike in onSuccess, a missing order record (3) is treated as success
                        // here.
                        1, 3 -> {
                            OmniBus.postPayApiSuccess(
                                PayResult(
                                    codeMsg!!.first,
                                    codeMsg!!.second,
                                    order
                                )
                            )
                            // UI changes are switched back to the main thread.
                            launch(Dispatchers.Main) {
                                noClose = false
                                dismissPayUI("retryButton-1,3")
                            }
                        }

                        2 -> launch(Dispatchers.Main){
                            showTryButton(true)
                        }

                        else -> {

                        }
                    }
                }
            }
        }?.launchIn(MainScope())
        return fView
    }

    /**
     * 开始订单支付
     */
    override fun onResume() {
        if (DEBUG_MODE) Log.d("OmniSDK=> $TAG", "onResume() is called...")
        super.onResume()
        // onResume runs again each time the screen returns to the foreground, for example after a
        // payment page closes, so this flag keeps the payment from starting twice.
        if (!hasStartedPay) {
            hasStartedPay = true
            activity?.let {
                //在此处调用支付
                OrderPayManager.instance.startPay(it, product!!, order!!)
            }
        }
    }

    override fun onDestroyView() {
        OmniBus.unregister(this)
        super.onDestroyView()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        val callback: OnBackPressedCallback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (DEBUG_MODE) Log.d("OmniSDK=> $TAG", "handleOnBackPressed")
            }
        }
        // Bound to this fragment's lifecycle; while it is started, the back press is taken by this
        // callback, which only logs, so back does not leave the screen.
        activity?.onBackPressedDispatcher?.addCallback(this, callback)
    }

    private fun showDeliveringUI() {
        contentTextView?.text = getString(R.string.omni_pay_delivering)
    }

    /**
     * true shows the retry button and the network-error text and hides the progress bar; false
     * does the reverse and shows the delivering-again text.
     */
    private fun showTryButton(showButton: Boolean){
        if (hasDismissUI) {
            return
        }
        if (showButton) {
            retryButton?.visibility =View.VISIBLE
            payProgress?.visibility = View.INVISIBLE
            contentTextView?.text = getString(R.string.omni_pay_network_error_try)
        } else {
            retryButton?.visibility =View.INVISIBLE
            payProgress?.visibility = View.VISIBLE
            contentTextView?.text = getString(R.string.omni_pay_try_delivering)
        }
    }

    /**
     * 关闭UI
     */
    private fun dismissPayUI(lineTag: String) {
        // Set before the noClose check, so even a refused dismissal freezes the retry UI.
        hasDismissUI = true
        if (DEBUG_MODE) Log.i("OmniSDK=> $TAG", "dismissPayUI-lineTag: $lineTag, noClose $noClose")
        if (noClose) {
            getString(R.string.omni_pay_purchase_ing).showLongToast(activity)
            return
        }
        // The order is dropped here, so any event handled after closing posts a result with a null
        // order.
        order = null
        codeMsg = null
        OrderPayManager.instance.release()
        // commit() throws IllegalStateException once the host has saved its state; such errors are
        // caught and only printed in debug mode.
        runCatching {
            if (isContainerActivity) {
                activity?.finish()
            } else {
                parentFragmentManager.beginTransaction().remove(this@PayFragment).commit()
            }
        }.onFailure {
            if (DEBUG_MODE) it.printStackTrace()
        }
    }

    @OmniSubscribe(eventType = "project_pay_success")
    fun onSuccess(payResult: PayResult) {
        if (DEBUG_MODE) Log.d("OmniSDK=> $TAG", "PayFragment onSuccess payResult: $payResult")
        // Without server verification, the result is passed on unchanged and the screen closes.
        if (payResult.verifyService.not()) {
            OmniBus.postPayApiSuccess(payResult)
            noClose = false
            dismissPayUI("onSuccess-no-verifyService")
        } else {
            showDeliveringUI()
            // Result 1 posts a success with this fragment's order and closes. Result 2 saves the
            // codes and offers a retry. Result 3 reports a notify failure. Any other value does
            // nothing.
            CoroutineScope(Dispatchers.IO).launch {
                context?.let {
                    when (notifyServiceDeliver(it)) {
                        1 -> {
                            if (DEBUG_MODE) Log.d("OmniSDK=> $TAG", "onSuccess notifyServiceDeliver success")
                            OmniBus.postPayApiSuccess(
                                PayResult(
                                    payResult.sdkCodeMsg, payResult.channelCodeMsg, order
                                )
                            )
                            launch(Dispatchers.Main) {
                                noClose = false
                                dismissPayUI("onSuccess-verifyService-success")
                            }
                        }
                        2 -> {
                            //等待再次调用
                            if (DEBUG_MODE) Log.d("OmniSDK=> $TAG", "onSuccess notifyServiceDeliver fail, show try dialog")
                            codeMsg = Pair(payResult.sdkCodeMsg, payResult.channelCodeMsg)
                            // Closing is allowed from here on, so the OK button closes once its
                            // single warning has been shown.
                            noClose = false
                            canTry = true
                            launch(Dispatchers.Main){
                                showTryButton(true)
                            }
                        }
                        3 -> {
                            notifyServiceFailed(payResult.channelCodeMsg)
                        }
                        else ->{

                        }
                    }
                }
            }
        }
    }

    @OmniSubscribe(eventType = "project_pay_failure")
    fun onFailure(payResult: PayResult) {
        if (DEBUG_MODE) Log.e("OmniSDK=> $TAG", "PayFragment onFailure payResult: $payResult")
        // The result is rewrapped so that it carries this fragment's order, not the one in the
        // event.
        OmniBus.postPayApiFailure(
            PayResult(
                payResult.sdkCodeMsg, payResult.channelCodeMsg, order
            )
        )
        noClose = false
        dismissPayUI("onFailure")
    }

    @OmniSubscribe(eventType = "project_pay_cancel")
    fun onCancel() {
        if (DEBUG_MODE) Log.e("OmniSDK=> $TAG", "PayFragment onCancel")
        // An empty trade number is posted when the order is already null.
        OmniBus.postPayApiCancel(order?.gameTradeNo ?: "")
        noClose = false
        dismissPayUI("onCancel")
    }

    /**
     * Reported through the success channel, with payNotifyServiceFailed in place of the SDK code
     * and the channel code kept.
     */
    private fun notifyServiceFailed(channelCodeMsg: Pair<Int, String>?) {
        OmniBus.postPayApiSuccess(
            PayResult(
                OmniResponseCode.payNotifyServiceFailed,
                channelCodeMsg, order
            )
        )
        noClose = false
        dismissPayUI("onSuccess-notifyServiceFailed")
    }


    /**
     *  1 通知成功,
     *  2 有订单数据,还未通知成功
     *  3 未找到当前订单数据
     */
    private suspend fun notifyServiceDeliver(context: Context): Int = withContext(Dispatchers.IO) {
        // Any exception, including a null order hitting !!, becomes a null result and so code 3.
        val currentOrder: OrderTrade? = runCatching {
            if (DEBUG_MODE) Log.i("OmniSDK=> $TAG", "notifyServiceDeliver start")
            val deliveredList: List<OrderTrade>? = getDeliveredList(context)
            // An empty list gets one retry after 100 ms; a non-empty list without a match goes
            // straight to code 3 with no retry.
            if (deliveredList.isNullOrEmpty()) {
                if (DEBUG_MODE) Log.d("OmniSDK=> $TAG", "notifyServiceDeliver database update delay, retry once. ")
                delay(100)
                val deliveredList2 = getDeliveredList(context)
                deliveredList2?.firstOrNull {
                    // A match needs the same orderId and a non-empty notifyJson, because that JSON
                    // is what gets sent to the server.
                    it.orderId == order!!.orderId && it.notifyJson.isNotEmpty()
                }
            } else {
                deliveredList.firstOrNull {
                    it.orderId == order!!.orderId && it.notifyJson.isNotEmpty()
                }
            }
        }.onFailure {
            if (DEBUG_MODE) it.printStackTrace()
        }.getOrNull()
        if (currentOrder == null) {
            if (DEBUG_MODE) Log.i("OmniSDK=> $TAG", "notifyServiceDeliver currentOrder not exist")
            return@withContext 3
        }
        val notifyServerDelivered = notifyServerDelivered(
            TAG, context, currentOrder.notifyJson, currentOrder.orderId
        )
        if (DEBUG_MODE) Log.i("OmniSDK=> $TAG", "notifyServiceDeliver notifyServerDelivered: $notifyServerDelivered")
        // A record that exists but whose notice was not accepted gives 2, which allows a retry.
        if (notifyServerDelivered) {
            if (DEBUG_MODE) Log.i("OmniSDK=> $TAG", "notifyServiceDeliver isDelivered true")
            1
        } else {
            if (DEBUG_MODE) Log.i("OmniSDK=> $TAG", "notifyServiceDeliver isDelivered false")
            2
        }
    }

    private suspend fun getDeliveredList(context: Context): List<OrderTrade>? {
        // Keeps only trades whose status string equals DELIVERED's name; this returns null when
        // the DAO returns null.
        return orderTradeDao(context).getAll()
            ?.filter { it.orderStatus == OrderStatus.DELIVERED.name }
    }

}
