/*
 * Bridges OmniSDK data-plugin callbacks to the WhaleSDK singleton, so that most lifecycle,
 * account, payment, mission, currency and custom-event hooks log in debug builds and then pass
 * mapped values on to WhaleSDK. onCreate must run first: it caches the activity and initialises
 * WhaleSDK with the app id and channel name. Later calls reuse that WhaleSDK instance, and
 * onPayStart also needs the cached activity. Payment hooks turn Product, Order and result pairs
 * into WhaleSDK pay info and result objects through the convert helpers. The deprecated variants
 * instead read the product and order back from the local SDK database on an IO coroutine before
 * reporting.
 */
package com.velberia.shiyou.omnisdk.plugin.whale

import android.app.Activity
import android.os.Bundle
import android.util.Log

import com.velberia.shiyou.omnisdk.basic.ApplicationContextProvider
import com.velberia.shiyou.omnisdk.basic.base64
import com.velberia.shiyou.omnisdk.basic.build.DEBUG_MODE
import com.velberia.shiyou.omnisdk.basic.toJson
import com.velberia.shiyou.omnisdk.core.bus.entity.PayResult
import com.velberia.shiyou.omnisdk.core.config.OmniResponseCode
import com.velberia.shiyou.omnisdk.core.config.SDKInfo
import com.velberia.shiyou.omnisdk.core.db.sdkDatabase
import com.velberia.shiyou.omnisdk.core.entity.Order
import com.velberia.shiyou.omnisdk.core.entity.Product
import com.velberia.shiyou.omnisdk.core.entity.RoleInfo
import com.velberia.shiyou.omnisdk.core.entity.User
import com.velberia.shiyou.omnisdk.core.manager.CoreAccountManager
import com.velberia.shiyou.omnisdk.core.plugin.DataPlugin
import com.seasun.data.client.whalesdk.FunCodeInfo
import com.seasun.data.client.whalesdk.MissionInfo
import com.seasun.data.client.whalesdk.VirtualCurrencyConsumeInfo
import com.seasun.data.client.whalesdk.VirtualCurrencyGainInfo
import com.seasun.data.client.whalesdk.VirtualCurrencyInfo
import com.seasun.data.client.whalesdk.impl.WhaleSDK

import java.lang.ref.WeakReference

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.json.JSONObject

class OmniPlugin : DataPlugin() {

    /**
     * Prefix shared by every debug log line, shown after "OmniSDK=> " in the log tag.
     */
    private val tag = "whale-plugin#"
    /**
     * Held weakly so the plugin does not keep a destroyed activity in memory. It stays null until
     * onCreate runs, and onPayStart reads it.
     */
    private var cacheActivity: WeakReference<Activity?>? = null

    /**
     * Shuts WhaleSDK down when the host application terminates. After this, no further forwarding
     * is expected.
     */
    override fun onApplicationTerminate() {
        super.onApplicationTerminate()
        if (DEBUG_MODE) Log.i("OmniSDK=> $tag", "onApplicationTerminate-destroy")
        WhaleSDK.instance().destroy()
    }

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        super.onCreate(activity, savedInstanceState)
        // 缓存
        this.cacheActivity?.clear()
        this.cacheActivity = WeakReference(activity)
        // 预初始化
        if (DEBUG_MODE) Log.i("OmniSDK=> $tag", "onCreate-onInitStart")
        if (DEBUG_MODE) Log.i("OmniSDK=> $tag", "onCreate-init, appId-channel: ${SDKInfo.omniAppId}-${SDKInfo.omniChannelName}")
        // Init must come before onDeviceConnect and before any other WhaleSDK call in this class,
        // because WhaleSDK has no app id or channel name until this runs.
        WhaleSDK.instance().init(activity, SDKInfo.omniAppId, SDKInfo.omniChannelName)
        WhaleSDK.instance().onDeviceConnect()
    }

    override fun onResume(activity: Activity) {
        super.onResume(activity)
        if (DEBUG_MODE) Log.i("OmniSDK=> $tag", "onResume")
        // Resume and pause are passed on with the activity, so WhaleSDK can follow the foreground
        // state.
        WhaleSDK.instance().onResume(activity)
    }

    override fun onPause(activity: Activity) {
        super.onPause(activity)
        if (DEBUG_MODE) Log.i("OmniSDK=> $tag", "onPause")
        WhaleSDK.instance().onPause(activity)
    }

    override fun onInitStart() {
        if (DEBUG_MODE) Log.d("OmniSDK=> $tag", "onInitStart")
        WhaleSDK.instance().onInitStart()
    }
    
    override fun onInitSuccess() {
        if (DEBUG_MODE) Log.d("OmniSDK=> $tag", "onInitSuccess")
        // Success is reported with a fixed code 200, a fixed message and the string "200",
        // whatever the host passed. This hook receives no result to forward.
        WhaleSDK.instance().onInitSuccess(200, "Game Init Success", "200")
    }

    override fun onInitFail(sdkResult: Pair<Int, String>, channelResult: Pair<Int, String>) {
        if (DEBUG_MODE) Log.d("OmniSDK=> $tag", "onInitFail: { $sdkResult , $channelResult }")
        // Only the numeric part of the channel result is forwarded, as a string. For example,
        // channelResult (5001, "timeout") sends "5001", and its message is dropped.
        WhaleSDK.instance().onInitFail(sdkResult.first,sdkResult.second, channelResult.first.toString())
    }

    override fun onAccountLoginSuccess(user: User) {
        val accountId = user.cpUid
        val token = user.tokenId
        // The whole user entity is serialised to JSON and then base64-encoded, so WhaleSDK
        // receives the login payload as one string.
        val base64 = user.toJson().base64()
        // token and user payload are not written to the log
        if (DEBUG_MODE) Log.d("OmniSDK=> $tag", "onAccountLoginSuccess : $accountId-***-***")
        // The login success is reported first with the success code, and the account id and token
        // are then bound through onAccountLogin.
        WhaleSDK.instance().onLoginSuccess(OmniResponseCode.success.first, base64)
        WhaleSDK.instance().onAccountLogin(accountId, token)
    }

    override fun onAccountLoginCancel() {
        if (DEBUG_MODE) Log.e("OmniSDK=> $tag", "onAccountLoginCancel")
        // Cancellation sends the shared accountCancelled code and message, not anything taken from
        // the channel.
        WhaleSDK.instance().onLoginCancel(OmniResponseCode.accountCancelled.first, OmniResponseCode.accountCancelled.second)
    }

    override fun onAccountLoginFail(sdkResult: Pair<Int, String>, channelResult: Pair<Int, String>) {
        if (DEBUG_MODE) Log.e("OmniSDK=> $tag", "onAccountLoginFail, $sdkResult--$channelResult")
        // Unlike onInitFail, the whole channel Pair is stringified here. Kotlin's Pair.toString
        // gives "(first, second)", so (5001, "timeout") becomes "(5001, timeout)".
        WhaleSDK.instance().onLoginFail(sdkResult.first, sdkResult.second, channelResult.toString())
    }

    override fun onAccountLogoutStart() {
        if (DEBUG_MODE) Log.d("OmniSDK=> $tag", "onAccountLogoutStart")
        // WhaleSDK's logout event fires when logout starts, and onAccountLogoutSuccess or
        // onAccountLogoutFail later closes it with onLogoutFinish.
        WhaleSDK.instance().onAccountLogout()
    }

    /**
     * Nothing is forwarded when a login starts.
     */
    override fun onAccountLoginStart() {}

    override fun onAccountLogoutSuccess() {
        if (DEBUG_MODE) Log.d("OmniSDK=> $tag", "onAccountLogoutSuccess")
        WhaleSDK.instance().onLogoutFinish(OmniResponseCode.success.first, OmniResponseCode.success.second)
    }

    override fun onAccountLogoutFail(sdkResult: Pair<Int, String>, channelResult: Pair<Int, String>) {
        if (DEBUG_MODE) Log.e("OmniSDK=> $tag", "onAccountLogoutFail")
        // Failure reuses onLogoutFinish with the SDK code and message, and channelResult is not
        // forwarded.
        WhaleSDK.instance().onLogoutFinish(sdkResult.first,sdkResult.second)
    }

    override fun onPayStart(product: Product) {
        if (DEBUG_MODE) Log.d("OmniSDK=> $tag", "onPayStart : [ $product ]")
        // If onCreate never ran or the activity has been collected, the pay start is skipped
        // silently.
        cacheActivity?.get()?.let { activity ->
            val payInfo = convert(product, null)
            WhaleSDK.instance().onPay(activity, payInfo, payInfo.additionalParams)
        }
    }

    override fun onPayCreateOrderSuccess(product: Product, order: Order) {
        // Only logged. WhaleSDK gets nothing until the payment succeeds, fails or is cancelled.
        if (DEBUG_MODE) Log.d("OmniSDK=> $tag", "onPayCreateOrderSuccess : [ $product , $order ]")
    }

    override fun onPaySuccess(product: Product, order: Order) {
        if (DEBUG_MODE) Log.d("OmniSDK=> $tag", "onPaySuccess : [ $product , $order ]")
        val payInfo = convert(product, order)
        WhaleSDK.instance().onPaySuccess(payInfo,
            convert(order.orderId, OmniResponseCode.paySuccess, OmniResponseCode.paySuccess, product.gameTradeNo))
    }

    override fun onPayCancel(product: Product, order: Order) {
        if (DEBUG_MODE) Log.e("OmniSDK=> $tag", "onPayCancel: [ $product , $order ]")
        val payInfo = convert(product, order)
        // Cancellation builds its result from just the order id and the game trade number, with no
        // code pairs.
        WhaleSDK.instance().onPayCancel(payInfo, convertCancel(order.orderId, product.gameTradeNo))
    }

    override fun onPayFail(sdkResult: Pair<Int, String>, channelResult: Pair<Int, String>, product: Product, order: Order?) {
        if (DEBUG_MODE) Log.e("OmniSDK=> $tag", "onPayFail : [ $sdkResult , $channelResult , $product ]")
        val payInfo = convert(product, order)
        // The order may be null when payment fails before an order is created. In that case an
        // empty string stands in for the order id.
        WhaleSDK.instance().onPayFail(payInfo, convert(order?.orderId ?: "", sdkResult, channelResult, product.gameTradeNo))
    }

    /**
     * sdk的自定义事件
     */
    override fun trackChannelCustomEvent(eventId: String, eventDesc: String, eventValue: Int, eventData: Map<String, Any?>) {
        if (DEBUG_MODE) Log.d("OmniSDK=> $tag", "trackChannelCustomEvent:[ $eventId,$eventDesc,$eventValue]")
        // The event data map is wrapped as a JSONObject, so its keys become the JSON field names
        // of the event body.
        val eventJsonObject = JSONObject(eventData)
        if (DEBUG_MODE) Log.d("OmniSDK=> $tag", "eventJsonObject : $eventJsonObject")
        // Custom channel events and onEvent both end in the same WhaleSDK onEvent call.
        WhaleSDK.instance().onEvent(eventId, eventDesc, eventValue, eventJsonObject)
    }

    override fun onMissionBegin(roleInfo: RoleInfo, missionId: String, missionName: String, doMissionTimes: Int, roleCurrentPower: Int, customParams: String) {
        super.onMissionBegin(roleInfo, missionId, missionName, doMissionTimes, roleCurrentPower, customParams)
        // The mission begin, success and fail hooks build the same MissionInfo from id, name,
        // attempt count and current power. The role info and custom params go only to the
        // superclass.
        val missionInfo = MissionInfo(missionId, missionName, doMissionTimes, roleCurrentPower)
        if (DEBUG_MODE) Log.i("OmniSDK=> $tag", "onMissionBegin, missionInfo: $missionInfo")
        WhaleSDK.instance().onMissionBegin(missionInfo)
    }

    override fun onMissionSuccess(roleInfo: RoleInfo, missionId: String, missionName: String, doMissionTimes: Int, roleCurrentPower: Int, customParams: String) {
        super.onMissionSuccess(roleInfo, missionId, missionName, doMissionTimes, roleCurrentPower, customParams)
        val missionInfo = MissionInfo(missionId, missionName, doMissionTimes, roleCurrentPower)
        if (DEBUG_MODE) Log.i("OmniSDK=> $tag", "onMissionSuccess, missionInfo: $missionInfo")
        WhaleSDK.instance().onMissionSuccess(missionInfo)
    }

    override fun onMissionFail(roleInfo: RoleInfo, missionId: String, missionName: String, doMissionTimes: Int, roleCurrentPower: Int, customParams: String) {
        super.onMissionFail(roleInfo, missionId, missionName, doMissionTimes, roleCurrentPower, customParams)
        val missionInfo = MissionInfo(missionId, missionName, doMissionTimes, roleCurrentPower)
        if (DEBUG_MODE) Log.i("OmniSDK=> $tag", "onMissionFail, missionInfo: $missionInfo")
        WhaleSDK.instance().onMissionFail(missionInfo)
    }

    override fun onVirtualCurrencyPurchase(roleInfo: RoleInfo, amount: Int, virtualCurrencyType: String, virtualCurrencyTotal: Int, gameTradeNo: String) {
        super.onVirtualCurrencyPurchase(roleInfo, amount, virtualCurrencyType, virtualCurrencyTotal, gameTradeNo)
        // Purchased currency goes to a WhaleSDK method separate from rewarded currency, so the two
        // gain sources are kept apart.
        val currencyInfo = VirtualCurrencyInfo(amount, gameTradeNo, virtualCurrencyType, virtualCurrencyTotal)
        if (DEBUG_MODE) Log.i("OmniSDK=> $tag", "onVirtualCurrencyPurchase, currencyInfo: $currencyInfo")
        WhaleSDK.instance().onVirtualCurrencyGainForPurchased(currencyInfo)
    }

    override fun onVirtualCurrencyReward(roleInfo: RoleInfo, amount: Int, virtualCurrencyType: String, virtualCurrencyTotal: Int, gainChannel: String, gainChannelType: String, gameTradeNo: String) {
        super.onVirtualCurrencyReward(roleInfo, amount, virtualCurrencyType, virtualCurrencyTotal, gainChannel, gainChannelType, gameTradeNo)
        // Rewarded currency also carries the gain channel and its type. The argument order differs
        // from the parameter order, so keep it as written when editing.
        val currencyInfo = VirtualCurrencyGainInfo(amount, gameTradeNo, virtualCurrencyType, virtualCurrencyTotal, gainChannel, gainChannelType)
        if (DEBUG_MODE) Log.i("OmniSDK=> $tag", "onVirtualCurrencyReward, currencyInfo: $currencyInfo")
        WhaleSDK.instance().onVirtualCurrencyGain(currencyInfo)
    }

    override fun onVirtualCurrencyConsume(roleInfo: RoleInfo, amount: Int, virtualCurrencyType: String, virtualCurrencyTotal: Int, itemName: String, itemNum: Int, itemType: String) {
        super.onVirtualCurrencyConsume(roleInfo, amount, virtualCurrencyType, virtualCurrencyTotal, itemName, itemNum, itemType)
        // The consume hook has no trade number, so an empty string fills that slot. Item count
        // comes before item name here, unlike in the parameter list.
        val currencyInfo = VirtualCurrencyConsumeInfo(amount, "", virtualCurrencyType, virtualCurrencyTotal, itemNum, itemName, itemType)
        if (DEBUG_MODE) Log.i("OmniSDK=> $tag", "onVirtualCurrencyConsume, currencyInfo: $currencyInfo")
        WhaleSDK.instance().onVirtualCurrencyConsume(currencyInfo)
    }

    override fun onEvent(roleInfo: RoleInfo, eventId: String, eventDesc: String, eventVal: Int, eventBody: String) {
        super.onEvent(roleInfo, eventId, eventDesc, eventVal, eventBody)
        if (DEBUG_MODE) Log.i("OmniSDK=> $tag", "onEvent, eventId-$eventId, eventDesc-$eventDesc, eventVal-$eventVal, eventBody-$eventBody")
        // A malformed or empty eventBody turns into an empty JSONObject instead of throwing, so
        // the event is still reported without a body.
        val eventJsonObject = runCatching {
            JSONObject(eventBody)
        }.getOrDefault(JSONObject())
        WhaleSDK.instance().onEvent(eventId, eventDesc, eventVal, eventJsonObject)
    }

    override fun onOpenAnnouncement() {
        super.onOpenAnnouncement()
        if (DEBUG_MODE) Log.i("OmniSDK=> $tag", "onOpenAnnouncement")
        WhaleSDK.instance().onOpenAnnouncement()
    }

    override fun onCloseAnnouncement() {
        super.onCloseAnnouncement()
        if (DEBUG_MODE) Log.i("OmniSDK=> $tag", "onCloseAnnouncement")
        WhaleSDK.instance().onCloseAnnouncement()
    }

    override fun onNewUserMission(roleInfo: RoleInfo) {
        super.onNewUserMission(roleInfo)
        if (DEBUG_MODE) Log.i("OmniSDK=> $tag", "onNewUserMission")
        WhaleSDK.instance().onNewUserMission()
    }


    override fun onPrivateFunCodeUse(roleInfo: RoleInfo, funCode: String, funCodeDesc: String, funCodeType: String, funCodeBatchId: String) {
        super.onPrivateFunCodeUse(roleInfo, funCode, funCodeDesc, funCodeType, funCodeBatchId)
        val codeInfo = FunCodeInfo(funCode, funCodeDesc, funCodeType, funCodeBatchId)
        if (DEBUG_MODE) Log.i("OmniSDK=> $tag", "onPrivateFunCodeUse, funCodeInfo: $codeInfo")
        WhaleSDK.instance().onPrivateFunCodeUse(codeInfo)
    }

    override fun onPublicFunCodeUse(roleInfo: RoleInfo, funCode: String, funCodeDesc: String, funCodeType: String, funCodeBatchId: String) {
        super.onPublicFunCodeUse(roleInfo, funCode, funCodeDesc, funCodeType, funCodeBatchId)
        val codeInfo = FunCodeInfo(funCode, funCodeDesc, funCodeType, funCodeBatchId)
        if (DEBUG_MODE) Log.i("OmniSDK=> $tag", "onPublicFunCodeUse, funCodeInfo: $codeInfo")
        WhaleSDK.instance().onPublicFunCodeUse(codeInfo)
    }

    /**
     * The key-value pair is first passed to the superclass and then registered with WhaleSDK as a
     * common attribute.
     */
    override fun addCommonAttribute(key: String, value: String) {
        super.addCommonAttribute(key, value)
        if (DEBUG_MODE) Log.i("OmniSDK=> $tag", "addCommonAttribute, key-value: $key-$value")
        WhaleSDK.instance().addCommonAttribute(key, value)
    }

    override fun dataConsumeEvent(roleInfo: RoleInfo,
                                  consumeNum: Int) {
        if (DEBUG_MODE) Log.i("OmniSDK=> $tag", "dataConsumeEvent, consumeNum: $consumeNum")
        // Re-routed through onEvent with a channel-suffixed id and value 0, and the count goes in
        // a JSON body. For example, with channel "abc" and consumeNum 30 the id is "recharge.abc"
        // and the body is {"number":30}.
        onEvent(roleInfo, "recharge.${SDKInfo.omniChannelName}", "魔石消耗.${SDKInfo.omniChannelName}", 0, mapOf("number" to consumeNum).toJson())
    }

    @Deprecated(message = "OmniSDK2.1.4开始该方法不再被反射调用")
    fun onLoginSuccess() {
        // Reads the current user from CoreAccountManager instead of a parameter. If nobody is
        // logged in, the account id, token and payload all arrive at WhaleSDK as null.
        val accountId = CoreAccountManager.instance.user?.cpUid
        val token = CoreAccountManager.instance.user?.tokenId
        val base64 = CoreAccountManager.instance.user?.toJson()?.base64()
        // token and user payload are not written to the log
        if (DEBUG_MODE) Log.i("OmniSDK=> $tag", "onLoginSuccess, accountId-token-base64: $accountId-***-***")
        WhaleSDK.instance().onLoginSuccess(OmniResponseCode.success.first, base64)
        WhaleSDK.instance().onAccountLogin(accountId, token)
    }

    @Deprecated(message = "OmniSDK2.1.4开始该方法不再被反射调用")
    fun onLoginFail(sdkResult: Pair<Int, String>, channelResult: Pair<Int, String>) {
        if (DEBUG_MODE) Log.i("OmniSDK=> $tag", "onLoginFail, $sdkResult--$channelResult")
        WhaleSDK.instance().onLoginFail(sdkResult.first, sdkResult.second, channelResult.toString())
    }

    @Deprecated(message = "OmniSDK2.1.4开始该方法不再被反射调用")
    fun onLoginCancel() {
        if (DEBUG_MODE) Log.i("OmniSDK=> $tag", "onLoginCancel")
        WhaleSDK.instance().onLoginCancel(OmniResponseCode.accountCancelled.first, OmniResponseCode.accountCancelled.second)
    }

    @Deprecated(message = "OmniSDK2.1.4开始该方法不再被反射调用")
    fun onAccountLogout() {
        if (DEBUG_MODE) Log.i("OmniSDK=> $tag", "onAccountLogout")
        WhaleSDK.instance().onAccountLogout()
    }

    @Deprecated(message = "OmniSDK2.1.4开始该方法不再被反射调用")
    fun onLogoutFinish(sdkResult: Pair<Int, String>) {
        if (DEBUG_MODE) Log.i("OmniSDK=> $tag", "onLogoutFinish, $sdkResult")
        WhaleSDK.instance().onLogoutFinish(sdkResult.first, sdkResult.second)
    }
    
    override fun onGameLoadResource() {
        super.onGameLoadResource()
        if (DEBUG_MODE) Log.i("OmniSDK=> $tag", "onGameLoadResource")
        WhaleSDK.instance().onGameLoadResource()
    }
    
    override fun onGameLoadConfig() {
        super.onGameLoadConfig()
        if (DEBUG_MODE) Log.i("OmniSDK=> $tag", "onGameLoadConfig")
        WhaleSDK.instance().onGameLoadConfig()
    }
    
    override fun onCreateRole(roleInfo: RoleInfo) {
        if (DEBUG_MODE) Log.i("OmniSDK=> $tag", "onCreateRole roleInfo: $roleInfo")
        // Role creation maps to WhaleSDK role registration, and entering the game maps to role
        // login. Both use the converted role info.
        WhaleSDK.instance().onRoleRegister(convert(roleInfo))
    }
    
    override fun onEnterGame(roleInfo: RoleInfo) {
        if (DEBUG_MODE) Log.i("OmniSDK=> $tag", "onEnterGame roleInfo: $roleInfo")
        WhaleSDK.instance().onRoleLogin(convert(roleInfo))
    }
    
    override fun onRoleLevelUp(roleInfo: RoleInfo) {
        if (DEBUG_MODE) Log.i("OmniSDK=> $tag", "onRoleLevelUp roleLevel: ${roleInfo.roleLevel}")
        // Only the new level is forwarded, and the rest of the role info is not passed.
        WhaleSDK.instance().onRoleLevelUp(roleInfo.roleLevel)
    }
    
    @Deprecated(message = "OmniSDK2.1.4开始该方法不再被反射调用")
    fun onPayStart(activity: Activity, product: Product, order: Order) {
        val paymentInfo = convert(product, order)
        if (DEBUG_MODE) Log.i("OmniSDK=> $tag", "onPayStart payInfo: $paymentInfo")
        WhaleSDK.instance().onPay(activity, paymentInfo, paymentInfo.additionalParams)
    }
    
    @Deprecated(message = "OmniSDK2.1.4开始该方法不再被反射调用")
    fun onPaySuccess(payResult: PayResult) {
        if (DEBUG_MODE) Log.i("OmniSDK=> $tag", "onPaySuccess payResult: $payResult")
        // A new IO scope is created on each call, because the database lookup must not run on the
        // caller's thread. The coroutine is not tied to any lifecycle.
        CoroutineScope(Dispatchers.IO).launch {
            // Without an order there is no trade number to look up, so nothing is reported.
            val order = payResult.order ?: return@launch
            // This requires autoContext to be set, or the non-null assertion throws inside the
            // coroutine. If no product is stored under the trade number, nothing is reported.
            val product = sdkDatabase(ApplicationContextProvider.autoContext!!).productDao().getProduct(order.gameTradeNo) ?: return@launch
            val paymentInfo = convert(product, order)
            if (DEBUG_MODE) Log.i("OmniSDK=> $tag", "onPaySuccess payInfo: $paymentInfo")
            // Unlike the current onPaySuccess, the SDK and channel code pairs come from the
            // PayResult itself.
            WhaleSDK.instance().onPaySuccess(paymentInfo, convert(order.orderId, payResult.sdkCodeMsg, payResult.channelCodeMsg, product.gameTradeNo))
        }
    }
    
    @Deprecated(message = "OmniSDK2.1.4开始该方法不再被反射调用")
    fun onPayFail(payResult: PayResult) {
        if (DEBUG_MODE) Log.i("OmniSDK=> $tag", "onPayFail payResult: $payResult")
        // Same lookup flow as the deprecated onPaySuccess, except that it reports a failure.
        CoroutineScope(Dispatchers.IO).launch {
            val order = payResult.order ?: return@launch
            val product = sdkDatabase(ApplicationContextProvider.autoContext!!).productDao().getProduct(order.gameTradeNo) ?: return@launch
            val paymentInfo = convert(product, order)
            if (DEBUG_MODE) Log.i("OmniSDK=> $tag", "onPayFail payInfo: $paymentInfo")
            WhaleSDK.instance().onPayFail(paymentInfo, convert(order.orderId, payResult.sdkCodeMsg, payResult.channelCodeMsg, product.gameTradeNo))
        }
    }
    
    @Deprecated(message = "OmniSDK2.1.4开始该方法不再被反射调用")
    fun onPayCancel(gameTradeNo: String) {
        if (DEBUG_MODE) Log.i("OmniSDK=> $tag", "onPayCancel gameTradeNo: $gameTradeNo")
        CoroutineScope(Dispatchers.IO).launch {
            // Both lookups here use the given trade number. The product is required, and the order
            // is optional.
            val context = ApplicationContextProvider.autoContext!!
            val product = sdkDatabase(context).productDao().getProduct(gameTradeNo)
            val order = sdkDatabase(context).orderDao().getProductByGameTradeNo(gameTradeNo)
            // The cancel is reported only when the product is found. A missing order gives an
            // empty order id.
            if (product != null) {
                val paymentInfo = convert(product, order)
                if (DEBUG_MODE) Log.i("OmniSDK=> $tag", "onPayCancel payInfo: $paymentInfo")
                WhaleSDK.instance().onPayCancel(paymentInfo, convertCancel(order?.orderId?: "", product.gameTradeNo))
            }
        }
    }
    
    /**
     * Takes the core PayInfo entity, converts it to WhaleSDK's pay info type and reports it as the
     * final payment event.
     */
    override fun onPayFinish(payInfo: com.velberia.shiyou.omnisdk.core.entity.PayInfo) {
        if (DEBUG_MODE) Log.i("OmniSDK=> $tag", "onPayFinish, payInfo: $payInfo")
        WhaleSDK.instance().onPayFinish(convert(payInfo))
    }
}
