/*
 * Runs one in-app purchase from the game's request to the result the game receives. pay() runs a
 * chain of guard checks, each of which posts a failure on the bus and returns. It then creates the
 * order on the server in an IO coroutine, keeps the product and order, and on the main thread
 * either opens the checkout PayFragment or goes straight to startPay. startPay routes the payment
 * to the channel SDK or the payment plugin according to payType. Results come back as bus events,
 * and isPayFragmentOpen decides whether each one is absorbed or forwarded to the game; onCreate
 * must register with the bus before any event can arrive.
 */
package com.velberia.shiyou.omnisdk.project.manager

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.velberia.shiyou.omnisdk.api.bus.annotation.OmniSubscribe
import com.velberia.shiyou.omnisdk.basic.ApplicationContextProvider
import com.velberia.shiyou.omnisdk.basic.LogUtils
import com.velberia.shiyou.omnisdk.basic.NetworkUtils
import com.velberia.shiyou.omnisdk.basic.UIUtils
import com.velberia.shiyou.omnisdk.basic.build.DEBUG_MODE
import com.velberia.shiyou.omnisdk.basic.startSafeActivity
import com.velberia.shiyou.omnisdk.basic.toJson
import com.velberia.shiyou.omnisdk.core.bus.OmniBus
import com.velberia.shiyou.omnisdk.core.bus.entity.PayResult
import com.velberia.shiyou.omnisdk.core.bus.entity.postPayApiCancel
import com.velberia.shiyou.omnisdk.core.bus.entity.postPayApiFailure
import com.velberia.shiyou.omnisdk.core.bus.entity.postPayApiSuccess
import com.velberia.shiyou.omnisdk.core.channel.ChannelManager
import com.velberia.shiyou.omnisdk.core.config.ChannelFunctionName
import com.velberia.shiyou.omnisdk.core.config.OmniResponseCode
import com.velberia.shiyou.omnisdk.core.config.SDKInfo
import com.velberia.shiyou.omnisdk.core.db.insertProduct
import com.velberia.shiyou.omnisdk.core.db.orderTradeDao
import com.velberia.shiyou.omnisdk.core.entity.OrderResult
import com.velberia.shiyou.omnisdk.core.entity.Order
import com.velberia.shiyou.omnisdk.core.entity.Product
import com.velberia.shiyou.omnisdk.core.entity.SGResult
import com.velberia.shiyou.omnisdk.core.entity.SupportPlatform
import com.velberia.shiyou.omnisdk.core.manager.DataReportManager
import com.velberia.shiyou.omnisdk.core.manager.InitManager
import com.velberia.shiyou.omnisdk.core.manager.UrlManager
import com.velberia.shiyou.omnisdk.core.plugin.PluginManager
import com.velberia.shiyou.omnisdk.core.service.HttpProxy
import com.velberia.shiyou.omnisdk.core.service.SDKApiService
import com.velberia.shiyou.omnisdk.project.buildCreateOrderParams
import com.velberia.shiyou.omnisdk.project.convert
import com.velberia.shiyou.omnisdk.project.insertTradeDao
import com.velberia.shiyou.omnisdk.project.isProductNotCorrect
import com.velberia.shiyou.omnisdk.project.notifyServerDelivered
import com.velberia.shiyou.omnisdk.project.workerNotifyDelivered
import com.velberia.shiyou.omnisdk.project.callback.PayNotifier
import com.velberia.shiyou.omnisdk.project.constant.PluginNode
import com.velberia.shiyou.omnisdk.project.interfaces.IPay
import com.velberia.shiyou.omnisdk.project.ui.FragmentContainerActivity
import com.velberia.shiyou.omnisdk.project.ui.PAY_PARAM_CONTAINER
import com.velberia.shiyou.omnisdk.project.ui.PAY_PARAM_ORDER
import com.velberia.shiyou.omnisdk.project.ui.PAY_PARAM_PRODUCT
import com.velberia.shiyou.omnisdk.project.ui.PayFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Process-wide singleton whose fields carry state from pay() to the later bus callbacks, so only
 * one order is meant to be in progress at a time.
 */
class OrderPayManager private constructor() : IPay {

    companion object {
        private const val TAG = "OrderPayManager# "

        /**
         * Reading this forces the nested holder object to initialize, and JVM class initialization
         * runs the private constructor exactly once.
         */
        val instance: OrderPayManager = SingletonHolder.holder
    }

    // 0：无渠道支付，1：SINGLETON_PAY，2：INTEGRATED_PAY
    private var payType = 0
    /**
     * Set to true once checkout UI is shown, and cleared by release() or by the first success,
     * failure or cancel event; while it is true those events reset it instead of reaching the
     * game.
     */
    private var isPayFragmentOpen = false
    // 当前正在处理的商品信息
    @Volatile
    var productInPayProcess: Product? = null
    @Volatile
    var orderInPayProcess: Order? = null
    /**
     * Set only when the host is an AppCompatActivity; on the container-activity path it stays
     * null, so isContainerActivityRunning covers that case.
     */
    private var payFragment: PayFragment? = null
    /**
     * Looked up once when the singleton is built; null means no payment plugin is present, which
     * affects the guard in pay(), the fallback in startPay and whether checkout UI opens.
     */
    private val payPlugin = PluginManager.instance.getPlugin(PluginNode.GOOGLE_PAY.pluginName)

    fun onCreate() {
        OmniBus.register(this)
    }

    fun onDestroy() {
        OmniBus.unregister(this)
    }

    /**
     * Drops the fragment reference and the open flag, so a stale fragment no longer blocks the
     * busy check in pay() and later result events go to the game again.
     */
    internal fun release() {
        payFragment = null
        isPayFragmentOpen = false
        LogUtils.i(TAG, "release")
    }

    /**
     * Guards run in a fixed order: product, login, double click, busy, network, pay route. Only
     * the first that fails is reported, and each report carries the game trade number converted to
     * an order.
     */
    override fun pay(activity: Activity, product: Product) {
        LogUtils.i(TAG, "start pay, product: $product ")
        // 上报支付开始
        DataReportManager.InternalMonitor.onPayStart(product)
        // 缓存商品
        insertProduct(activity, product)
        // 检查商品
        val isNotCorrect = isProductNotCorrect(product)
        // The product was cached by insertProduct above before this check, so an invalid product
        // is still stored.
        if (isNotCorrect) {
            postApiFailure(
                OmniResponseCode.payProductParameterError,
                null,
                product.gameTradeNo.convert()
            )
            return
        }
        // 检查登录态
        val user = AccountManager.instance.user
        if (user == null) {
            postApiFailure(
                OmniResponseCode.payCreateOrderNotLoggedIn,
                null,
                product.gameTradeNo.convert()
            )
            return
        }
        // 是否短时间内点击多次
        if (UIUtils.isQuickDoubleClick()) {
            LogUtils.d(TAG, "isQuickDoubleClick true, pay cancel.")
            postApiFailure(
                OmniResponseCode.payQuickDoubleClick,
                null,
                product.gameTradeNo.convert()
            )
            return
        }
        LogUtils.d(TAG, "payFragment: $payFragment")
        // 一个实例同时只支持处理一个商品
        if (isPayFragmentVisible() || isContainerActivityRunning(activity)) {
            LogUtils.d(TAG, "An order has been created and in payment")
            postApiFailure(
                OmniResponseCode.payOneOrderInPayment,
                null,
                product.gameTradeNo.convert()
            )
            return
        }

        // 检查网络
        val isConnected = NetworkUtils.isConnected(activity)
        if (!isConnected) {
            LogUtils.i(TAG, "network error")
            postApiFailure(OmniResponseCode.networkError, null, product.gameTradeNo.convert())
            return
        }
        // Kept in a field because startPay reads it later, after the asynchronous order creation
        // has finished.
        payType = getPayType()
        // 缺少渠道和支付插件的情况
        if (payType == 0 && payPlugin == null) {
            LogUtils.i(TAG, "Please check if the payment SDK is in the application?")
            postApiFailure(OmniResponseCode.payNoPlugin, null, product.gameTradeNo.convert())
            return
        }
        // create order
        val scope = CoroutineScope(Dispatchers.IO)
        scope.launch {
            LogUtils.i(TAG, "start create order... ")
            val order = createOrder(product)
            // A null order needs no handling here because createOrder has already posted the
            // matching failure.
            if (order != null) {
                productInPayProcess = product
                orderInPayProcess = order
                DataReportManager.InternalMonitor.onPayCreateOrderSuccess(product, order)
                // 缓存订单
                insertTradeDao(activity, order, product)
                // start pay
                LogUtils.i(TAG, "create order success, start pay")
                // The pay screen and the payment flows run on the main thread.
                withContext(Dispatchers.Main) { startPayFragment(activity, product, order) }
            }
        }
    }

    /**
     * Called from startPayFragment when checkout UI is skipped, using the payType that pay()
     * stored; with payType 1 and no channel present, the elvis falls back to the plugin.
     */
    internal fun startPay(activity: Activity, product: Product, order: Order) {
        when (payType) {
            // 渠道单独支付，无渠道时走插件支付
            1 -> {
                LogUtils.i(TAG, "pay: channel-pay, SINGLETON_PAY")
                ChannelManager.instance.channel?.pay(activity, product, order)
                    ?: omniSDKPay(activity, product, order)
            }
            // 渠道集成支付
            2 -> {
                // For integrated channel payment this method only logs and starts no payment
                // itself.
                LogUtils.i(TAG, "pay: channel-pay, INTEGRATED_PAY")
            }
            // 其余情况走支付插件
            else -> {
                omniSDKPay(activity, product, order)
            }
        }
    }

    /**
     * 恢复业务层通知
     */
    override fun restoreNotify(activity: Activity) {
        // 通知渠道SDK
        payApi(activity)
        // 通知业务侧，重新下发商品
        val scope = CoroutineScope(Dispatchers.IO)
        // payApi above runs synchronously on the caller's thread, and redelivery of paid orders
        // then runs in the background.
        scope.launch {
            workerNotifyDelivered(TAG, activity)
        }
    }

    /**
     * 将支付 API 转发给渠道与支付插件
     */
    internal fun payApi(context: Context) {
        // 通知渠道SDK
        ChannelManager.instance.channel?.payApi(context)
        // 通知支付插件
        payPlugin?.payApi(context)
    }

    /**
     * SINGLETON_PAY is checked first, so a channel supporting both functions gives 1. Supporting
     * only INTEGRATED_PAY gives 2, and no channel gives 0.
     */
    private fun getPayType(): Int {
        var payType = 0
        // 是否接入渠道包支付API
        val channel = ChannelManager.instance.channel
        if (channel != null) {
            val isSupport = channel.isSupported(ChannelFunctionName.SINGLETON_PAY.name)
            if (isSupport) {
                // 接入方式1
                payType = 1
            } else {
                val isSupport = channel.isSupported(ChannelFunctionName.INTEGRATED_PAY.name)
                if (isSupport) {
                    // 接入方式2
                    payType = 2
                }
            }
        }
        return payType
    }

    private fun omniSDKPay(activity: Activity, product: Product, order: Order) {
        payPlugin?.pay(activity, product, order)
    }

    /**
     * The code pair starts as (-1, "unknown"), so a null response reaches the general failure
     * below with that pair. OMNI_EN and SG read result.orderInfo and serialize its extInfo, or use
     * "" if extInfo is absent; OMNI_CN and XG serialize the whole result. Other platforms never
     * build an order.
     */
    private suspend fun createOrder(product: Product): Order? = withContext(Dispatchers.IO) {
        val params = mutableMapOf<String, Any>()
        // init code/msg
        var sgResultCodeMsg: Pair<Int, String?> = Pair(-1, "unknown")
        var orderTemp: Order? = null
        // current user
        val user = AccountManager.instance.user!!

        params.buildCreateOrderParams(user, product)
        // post
        val sgResult = SDKApiService.post<SGResult<OrderResult>>(
            HttpProxy.addDefault(params),
            UrlManager.instance.sdkUrl.pay.order
        )
        LogUtils.i(TAG, "createOrder sgResult：$sgResult")
        when (InitManager.instance.supportPlatform) {
            SupportPlatform.OMNI_EN, SupportPlatform.SG -> {
                if (sgResult != null) {
                    sgResultCodeMsg = Pair(sgResult.code, sgResult.reason)
                    if (sgResult.code == OmniResponseCode.success.first) {
                        if (sgResult.result != null && sgResult.result?.orderInfo != null) {
                            val orderInfo = sgResult.result!!.orderInfo!!
                            LogUtils.d(TAG, "orderInfo $orderInfo")
                            orderTemp = Order(
                                orderInfo.tradeNo, product.gameTradeNo,
                                orderInfo.extInfo?.toJson() ?: ""
                            )
                        }
                    }
                }
            }
            SupportPlatform.OMNI_CN, SupportPlatform.XG -> {
                if (sgResult != null) {
                    sgResultCodeMsg = Pair(sgResult.code, sgResult.reason)
                    if (sgResult.code == OmniResponseCode.success.first) {
                        val orderInfo = sgResult.result
                        if (orderInfo != null) {
                            LogUtils.d(TAG, "orderInfo $orderInfo")
                            orderTemp = Order(
                                orderInfo.tradeNo, product.gameTradeNo,
                                orderInfo.toJson()
                            )
                        }
                    }
                }
            }
            else -> {
            }
        }

        // The specific server codes are tested before the general check, which would otherwise
        // report them as payCreateOrderFailed. Example: code 2009 posts payFailedNoProduct
        // together with the server's code and reason.
        if (sgResultCodeMsg.first == 8010) {
            LogUtils.e(TAG, "pay fail, error code 200080")
            postApiFailure(
                OmniResponseCode.payFailedProductNoSupport,
                sgResultCodeMsg,
                product.gameTradeNo.convert()
            )
            return@withContext null
        }
        if (sgResultCodeMsg.first == 2009) {
            LogUtils.e(TAG, "pay fail, error code 200081")
            postApiFailure(
                OmniResponseCode.payFailedNoProduct,
                sgResultCodeMsg,
                product.gameTradeNo.convert()
            )
            return@withContext null
        }
        // Also catches a success code whose response lacked order data. Example: code 0 with a
        // null orderInfo leaves orderTemp null, so payCreateOrderFailed is posted.
        if (sgResultCodeMsg.first == -1 || sgResultCodeMsg.first != 0 || orderTemp == null) {
            LogUtils.e(TAG, "pay fail, error code 200053")
            postApiFailure(
                OmniResponseCode.payCreateOrderFailed,
                sgResultCodeMsg,
                product.gameTradeNo.convert()
            )
            return@withContext null
        }
        LogUtils.i(TAG, "create order-success: $orderTemp")
        return@withContext orderTemp
    }

    /**
     * 是否打开“订单结算”页面
     */
    private fun isOpenPayFragment(): Boolean {
        // open ui
        val openPayUiChannels = SDKInfo.getValue("sdk_open_pay_ui_channels")
        // A listed channel always opens checkout. Otherwise CN builds keep it closed, and all
        // other builds open it only when the payment plugin exists.
        val flag = if (openPayUiChannels.contains(SDKInfo.omniChannelName)) {
            LogUtils.d(TAG, "sdk_open_pay_ui_channels: $openPayUiChannels")
            true
        } else {
            // 国内渠道默认不打开支付界面
            if (InitManager.instance.isCn()) {
                LogUtils.d(TAG, "cn channel, close pay ui")
                false
            } else {
                LogUtils.d(TAG, "payPlugin: $payPlugin, channel: ${SDKInfo.omniChannelName}")
                payPlugin != null
            }
        }
        return flag
    }

    /**
     * 打开“订单结算”页面
     */
    private fun startPayFragment(activity: Activity, product: Product, order: Order) {
        // Runs on the main thread via withContext in pay().
        val isOpenPayFragment = isOpenPayFragment()
        LogUtils.d(TAG, "isOpenPayFragment: $isOpenPayFragment")
        if (!isOpenPayFragment) {
            // With no checkout UI, result events must go straight to the game, so the flag is
            // forced false before paying.
            isPayFragmentOpen = false
            startPay(activity, product, order)
            return
        }
        // AppCompatActivity hosts add the fragment over android.R.id.content. Other activities
        // launch FragmentContainerActivity with the fragment class, the order, the product and a
        // container flag in the extras.
        if (activity is AppCompatActivity) {
            payFragment = PayFragment.newInstance(product, order)
            val fragmentManager = activity.supportFragmentManager
            fragmentManager.beginTransaction()
                .add(android.R.id.content, payFragment!!).setReorderingAllowed(true)
                .commit()
        } else {
            val intent = Intent(activity, FragmentContainerActivity::class.java)
            intent.putExtra("fragmentClassName", PayFragment::class.java.name)
            val bundle = Bundle()
            bundle.putParcelable(PAY_PARAM_ORDER, order)
            bundle.putParcelable(PAY_PARAM_PRODUCT, product)
            // 处于FragmentContainerActivity容器
            bundle.putBoolean(PAY_PARAM_CONTAINER, true)
            intent.putExtra("fragmentArguments", bundle)
            activity.startSafeActivity(intent)
        }
        // Marks checkout open so the next result event is absorbed here instead of being
        // forwarded.
        isPayFragmentOpen = true
    }

    private fun isPayFragmentVisible(): Boolean {
        return payFragment?.isVisible == true
    }

    /**
     * Scans the three most recent tasks for FragmentContainerActivity as their base; any
     * exception, such as a missing permission, is treated as not running.
     */
    private fun isContainerActivityRunning(activity: Activity): Boolean {
        try {
            val am: ActivityManager =
                activity.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val list = am.getRunningTasks(3)
            var isFragment = false
            for (taskInfo in list) {
                if (taskInfo.baseActivity?.className == FragmentContainerActivity::class.java.name) {
                    isFragment = true
                    break
                }
            }
            return isFragment
        } catch (e: Throwable) {
            if (DEBUG_MODE) e.printStackTrace()
        }
        return false
    }

    /**
     * 需要核实时，先通知服务端发货成功后再通知游戏
     */
    private fun handleNotifyBackgroundSuccess(
        payResult: PayResult,
        context: Context = ApplicationContextProvider.autoContext!!
    ) {
        // With verifyService set, the stored trade is loaded by orderId and its notifyJson is sent
        // to the server; success is posted only if the server confirms. A missing order, a missing
        // record, a rejected notify or an exception posts nothing.
        if (payResult.verifyService) {
            // 与业务层核实订单状态，通知游戏
            val order = payResult.order
            if (order != null) {
                val scope = CoroutineScope(Dispatchers.IO)
                scope.launch {
                    try {
                        val orderTradeEntity = orderTradeDao(context).getTrade(order.orderId)
                        if (orderTradeEntity != null) {
                            val isSuccess = notifyServerDelivered(
                                TAG, context,
                                orderTradeEntity.notifyJson, orderTradeEntity.orderId
                            )
                            if (isSuccess) {
                                OmniBus.postPayApiSuccess(payResult)
                            }
                        }
                    } catch (e: Throwable) {
                        if (DEBUG_MODE) e.printStackTrace()
                    }
                }
            }
        } else {
            // 业务层自己通知游戏
            OmniBus.postPayApiSuccess(payResult)
        }
    }

    /**
     * A null channel reason becomes an empty string, so (8010, null) is posted as (8010, ""); a
     * null channel pair stays null.
     */
    private fun postApiFailure(
        sdkCode: Pair<Int, String>,
        sdkChannelCode: Pair<Int, String?>?,
        order: Order?
    ) {
        OmniBus.postPayApiFailure(PayResult(sdkCode, sdkChannelCode?.let { Pair(it.first, it.second ?: "") }, order))
    }

    /**
     * 游戏发起Pay，支持订阅的方式
     */
    override fun setPayNotifier(notifier: PayNotifier) {
        // NO-op
    }

    /**
     * Background successes always take the verification path, whatever the state of
     * isPayFragmentOpen.
     */
    @OmniSubscribe(eventType = "project_pay_background_success")
    fun onBackgroundSuccess(payResult: PayResult) {
        LogUtils.i(TAG, "ProjectBackgroundSuccess payResult: $payResult")
        handleNotifyBackgroundSuccess(payResult)
    }

    /**
     * While checkout is open the event only clears the flag and nothing is posted; otherwise it is
     * handled like a background success.
     */
    @OmniSubscribe(eventType = "project_pay_success")
    fun onSuccess(payResult: PayResult) {
        LogUtils.i(TAG, "ProjectSuccess isPayFragmentOpen: $isPayFragmentOpen")
        LogUtils.i(TAG, "ProjectSuccess payResult: $payResult")
        if (isPayFragmentOpen) {
            isPayFragmentOpen = false
        } else {
            handleNotifyBackgroundSuccess(payResult)
        }
    }

    /**
     * When checkout is not open, the result is forwarded to the game unchanged.
     */
    @OmniSubscribe(eventType = "project_pay_failure")
    fun onFailure(payResult: PayResult) {
        LogUtils.i(TAG, "ProjectSuccess isPayFragmentOpen: $isPayFragmentOpen")
        LogUtils.i(TAG, "ProjectFailure payResult: $payResult")
        if (isPayFragmentOpen) {
            isPayFragmentOpen = false
        } else {
            OmniBus.postPayApiFailure(payResult)
        }
    }

    /**
     * When checkout is not open, the cancel is forwarded with an empty message.
     */
    @OmniSubscribe(eventType = "project_pay_cancel")
    fun onCancel() {
        LogUtils.i(TAG, "ProjectSuccess isPayFragmentOpen: $isPayFragmentOpen")
        LogUtils.i(TAG, "ProjectCancel")
        if (isPayFragmentOpen) {
            isPayFragmentOpen = false
        } else {
            OmniBus.postPayApiCancel("")
        }
    }

    /**
     * Nested object that holds the single instance; the JVM initializes it lazily and
     * thread-safely on first access.
     */
    private object SingletonHolder {
        val holder = OrderPayManager()
    }
}
