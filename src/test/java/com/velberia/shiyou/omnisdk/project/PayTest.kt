/*
 * Drives the SDK's pay flow end to end in Robolectric. PayApplication writes a project file naming
 * an account plug-in and a channel defined here, against one StubServer shared by the whole file.
 * ServerLoginPlugin logs in on that server so pays carry a token it knows, and PayingChannel
 * answers each pay as paid or unpaid. The tests start the game, pay and build the pay screen from
 * the started intent. They then poll the main looper until the notifier's result or the stored
 * order status appears.
 */
package com.velberia.shiyou.omnisdk.project

import android.app.Activity
import android.content.Context
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import androidx.work.Data
import androidx.work.WorkerParameters
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import com.velberia.shiyou.omnisdk.api.OmniApplication
import com.velberia.shiyou.omnisdk.api.OmniSDK
import com.velberia.shiyou.omnisdk.api.callback.AccountNotifier
import com.velberia.shiyou.omnisdk.api.callback.PayNotifier
import com.velberia.shiyou.omnisdk.api.entity.InitParams
import com.velberia.shiyou.omnisdk.api.entity.Order
import com.velberia.shiyou.omnisdk.api.entity.Product
import com.velberia.shiyou.omnisdk.api.entity.SkuType
import com.velberia.shiyou.omnisdk.basic.AppUtils
import com.velberia.shiyou.omnisdk.basic.ApplicationContextProvider
import com.velberia.shiyou.omnisdk.basic.SharePreferenceUtils
import com.velberia.shiyou.omnisdk.core.bus.OmniBus
import com.velberia.shiyou.omnisdk.core.bus.entity.AccountResult
import com.velberia.shiyou.omnisdk.core.bus.entity.postAccountProjectSuccess
import com.velberia.shiyou.omnisdk.core.bus.entity.postPayProjectFailure
import com.velberia.shiyou.omnisdk.core.bus.entity.postPayProjectSuccess
import com.velberia.shiyou.omnisdk.core.channel.Channel
import com.velberia.shiyou.omnisdk.core.config.OmniResponseCode
import com.velberia.shiyou.omnisdk.core.db.orderTradeDao
import com.velberia.shiyou.omnisdk.core.db.paySuccessUpdateOrderStatus
import com.velberia.shiyou.omnisdk.core.entity.OrderStatus
import com.velberia.shiyou.omnisdk.core.entity.User
import com.velberia.shiyou.omnisdk.core.getProjectFile
import com.velberia.shiyou.omnisdk.core.plugin.GeneralPlugin
import com.velberia.shiyou.omnisdk.core.setCopyAssetsToFiles
import com.velberia.shiyou.omnisdk.core.setShowPrivacyAgreement
import com.velberia.shiyou.omnisdk.project.ui.FragmentContainerActivity
import com.velberia.shiyou.omnisdk.project.worker.PayTradeWorker
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSystemClock
import stubserver.StubServer
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration
import java.util.UUID
import java.util.concurrent.CompletableFuture
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * Started when this file's top-level code is first loaded, so its URL is ready when PayApplication
 * writes the project file; port 0 takes a free port.
 */
private val payServer: StubServer = StubServer.start(0)

/** Starts the SDK with a channel that pays on its own (SINGLETON_PAY) and the pay screen on. */
class PayApplication : OmniApplication() {
    override fun attachBaseContext(base: Context?) {
        // Consent, the project file and the copy marker all come before super.attachBaseContext,
        // so the SDK's startup finds consent given and reads this file instead of copying the
        // shipped one.
        SharePreferenceUtils.setShowPrivacyAgreement(base!!, true)
        // sdk_open_pay_ui_channels names this channel, which makes the SDK open
        // FragmentContainerActivity for its pays.
        getProjectFile(base).writeText("""{"package_name": "com.kgame.ppcr.aligames", "version": "1", "support": "OMNI_CN",
          "plugin": [{"plugin_name": "account", "is_account": false, "account_type": 0,
            "class_name": "com.velberia.shiyou.omnisdk.project.ServerLoginPlugin", "description": "", "artifactId": "", "version": "1"}],
          "channel": [{"channel_name": "paying", "class_name": "com.velberia.shiyou.omnisdk.project.PayingChannel",
            "description": "", "artifactId": "", "version": "1"}],
          "project": {"sdk_app_id": "1001", "sdk_channel_name": "paying", "sdk_channel_id": "7",
            "sdk_host_domain": "${payServer.baseUrl()}", "sdk_privacy_api": "", "sdk_open_pay_ui_channels": "paying"}}""")
        SharePreferenceUtils.setCopyAssetsToFiles(base, AppUtils.getAppVersionName(base))
        super.attachBaseContext(base)
        OmniSDK.instance.initialize(InitParams(true, "Test"))
    }
}

/** Logs the player in on the server stand-in as a channel user, so the server knows the token. */
class ServerLoginPlugin : GeneralPlugin() {
    override fun login(activity: Activity, loginParam: Map<String, String>) {
        // The blocking request runs on its own thread, and the result reaches the SDK through
        // OmniBus.
        Thread {
            val connection = URL(payServer.baseUrl() + "user/login").openConnection() as HttpURLConnection
            connection.doOutput = true
            // Form-encoded body. The server answers with a result holding userId and token, and
            // that userId serves as both user ids.
            connection.outputStream.use { it.write("auth_token=sid1&channel_code=paying".toByteArray()) }
            val result = JSONObject(connection.inputStream.reader().readText()).getJSONObject("result")
            val user = User(authUserId = result.getString("userId"), cpUid = result.getString("userId"),
                tokenId = result.getString("token"), supportLoginType = "", providerAccountInfos = "")
            OmniBus.postAccountProjectSuccess(AccountResult.Type.LOGIN, user)
        }.start()
    }

    override fun isSupported(functionName: String) = false
}

/**
 * The channel's billing: answers unpaid, or, when a test says so, paid with the notify data that
 * the SDK is to send on to the server.
 */
class PayingChannel : Channel() {
    /**
     * Set on every pay to the order id and amount, so a test can check what the channel was asked
     * to charge.
     */
    var paidOrder: Pair<String, Double>? = null

    override fun isSupported(functionName: String) = functionName == "SINGLETON_PAY"

    override fun pay(activity: Activity, product: com.velberia.shiyou.omnisdk.core.entity.Product,
                     order: com.velberia.shiyou.omnisdk.core.entity.Order) {
        paidOrder = order.orderId to product.payAmount
        if (answersPaid) {
            // Marks the stored trade as paid with the notify data and waits for that write before
            // posting success, so the SDK's later steps find it written.
            runBlocking { paySuccessUpdateOrderStatus(activity, order.orderId, """{"trade_no":"${order.orderId}"}""").join() }
            OmniBus.postPayProjectSuccess(OmniResponseCode.success, order, verifyService = true)
        } else {
            OmniBus.postPayProjectFailure(OmniResponseCode.payFailed, OmniResponseCode.payFailed, order)
        }
    }

    companion object {
        /**
         * Static, so it keeps the previous test's value; each paying test sets it before it pays.
         */
        var answersPaid = false
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(application = PayApplication::class, instrumentedPackages = ["com.velberia.shiyou.omnisdk.project.pay"])
class PayTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    /**
     * Completed by the pay notifier with the order id plus the SDK code and message; once done,
     * later completions leave it unchanged.
     */
    private val payResult = CompletableFuture<Pair<String, Pair<Int, String>>>()

    /**
     * Polls for up to 10 seconds, idling the main looper each round so posted callbacks can run.
     * until defaults to the future being done, but a caller can wait on another condition and
     * still get the value if the future finished; the result is null otherwise.
     */
    private fun <T> await(future: CompletableFuture<T>, until: () -> Boolean = { future.isDone }): T? {
        val end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10)
        while (!until() && System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return if (future.isDone) future.get() else null
    }

    /** The game starts, sets its pay notifier and, when asked, logs in. */
    private fun startGame(login: Boolean): StartActivity {
        org.robolectric.shadows.ShadowLog.stream = System.out
        Robolectric.setupContentProvider(ApplicationContextProvider::class.java)
        val activity = Robolectric.buildActivity(StartActivity::class.java).setup().get()
        // Blocks until the activity reports that init finished, failing after 10 seconds.
        activity.initResult.get(10, TimeUnit.SECONDS)
        OmniSDK.instance.setPayNotifier(object : PayNotifier {
            // Success and failure both complete with order id and SDK code; cancel leaves the
            // future open.
            override fun onSuccess(sdkCodeMsg: Pair<Int, String>, order: Order) { payResult.complete(order.orderId to sdkCodeMsg) }
            override fun onCancel() {}
            override fun onFailure(sdkCodeMsg: Pair<Int, String>, channelCodeMsg: Pair<Int, String>?, order: Order) {
                payResult.complete(order.orderId to sdkCodeMsg)
            }
        })
        if (login) {
            val loggedIn = CompletableFuture<Boolean>()
            OmniSDK.instance.setAccountNotifier(object : AccountNotifier {
                override fun onLoginSuccess() { loggedIn.complete(true) }
                override fun onLogoutSuccess() {}
                override fun onBindSuccess() {}
                override fun onSwitchSuccess() {}
                override fun onFailure(type: AccountNotifier.Type?, sdkFailureResult: Pair<Int, String>?, channelFailureResult: Pair<Int, String>?) {}
                override fun onKickedOut(forceLogout: Boolean) {}
            })
            OmniSDK.instance.login(activity, mapOf("loginType" to "3"))
            await(loggedIn)
            // The pay that follows is a new tap, not a double click on the login.
            Thread.sleep(900)
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        }
        return activity
    }

    /**
     * Every product is the same except the game trade number, which lets server requests be
     * matched by cp_order_id.
     */
    private fun product(gameTradeNo: String) =
        Product(SkuType.INAPP, "gem60", "gem", "60 gems", 6.0, 6.0, "CNY", "s1", "r1", gameTradeNo, "", "", null, null, null, null)

    /** Pays, then opens the pay screen the SDK asked for; returns the order number it shows. */
    private fun payThroughScreen(activity: Activity, gameTradeNo: String, beforeScreen: () -> Unit = {}): String {
        OmniSDK.instance.pay(activity, product(gameTradeNo))
        val shadow = shadowOf(activity)
        var intent = shadow.nextStartedActivity
        val end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10)
        // The pay screen is started asynchronously, so the started-activity queue is polled for up
        // to 10 seconds.
        while (intent == null && System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
            intent = shadow.nextStartedActivity
        }
        // The message lists the pay result, the server paths hit and the UI channel setting,
        // showing where the flow stopped if no pay screen was started.
        assertEquals("result ${payResult.getNow(null)}, server ${payServer.requests().map { it.path }}, ui channels " +
            com.velberia.shiyou.omnisdk.core.config.SDKInfo.getValue("sdk_open_pay_ui_channels"),
            FragmentContainerActivity::class.java.name, intent?.component?.className)
        // Runs before the screen is built, so a test can, for example, mark the order paid on the
        // server first.
        beforeScreen()
        Robolectric.buildActivity(FragmentContainerActivity::class.java, intent).setup()
        // The order id comes from the SDK's manager, which holds the order the screen is handling.
        return (com.velberia.shiyou.omnisdk.project.manager.OrderPayManager.instance.orderInPayProcess!!).orderId
    }

    /**
     * Blocks on the DAO read; the !! throws if no trade is stored for the id.
     */
    private fun tradeStatus(orderId: String) = runBlocking { orderTradeDao(context).getTrade(orderId)!!.orderStatus }

    /**
     * Its own sandbox: an earlier test's pay screen, finished but never destroyed under
     * Robolectric, would still hear this pay's result and answer it without an order.
     */
    @Test
    @Config(instrumentedPackages = ["com.velberia.shiyou.omnisdk.project.pay", "com.velberia.shiyou.omnisdk.project.unpaid"])
    fun unpaidAnswerEndsInFailureWithTheServerOrder() {
        val activity = startGame(login = true)
        // The channel the SDK built from the config, cast so the test can read what it was asked
        // to charge.
        val channel = com.velberia.shiyou.omnisdk.core.channel.ChannelManager.instance.channel as PayingChannel
        PayingChannel.answersPaid = false

        val orderId = payThroughScreen(activity, "t-unpaid")

        assertEquals(orderId to OmniResponseCode.payFailed, await(payResult))
        assertEquals(orderId to 6.0, channel.paidOrder)
        // The pay screen was opened from the main thread.
        assertEquals(listOf(Looper.getMainLooper().thread), activity.startThreads)
        // A single order request for this trade number: the unpaid answer must not lead to a
        // second order.
        assertEquals(1, payServer.requests().count { it.params["cp_order_id"] == "t-unpaid" })
        // An unpaid order stays OPEN in the local store.
        assertEquals(OrderStatus.OPEN.name, tradeStatus(orderId))
    }

    @Test
    fun paidAnswerIsNotifiedToTheServerAndEndsInSuccess() {
        val activity = startGame(login = true)
        PayingChannel.answersPaid = true

        // markPaid runs before the pay screen is built, so the server already holds the order as
        // paid when the SDK notifies it.
        val orderId = payThroughScreen(activity, "t-paid") { payServer.markPaid("t-paid") }

        assertEquals(orderId to OmniResponseCode.success, await(payResult))
        assertEquals(OrderStatus.COMPLETE.name, tradeStatus(orderId))
    }

    /** Its own sandbox, so no player from another test is logged in. */
    @Test
    @Config(instrumentedPackages = ["com.velberia.shiyou.omnisdk.project.nologin"])
    fun payBeforeLoginFailsWithTheSdkCode() {
        val activity = startGame(login = false)
        OmniSDK.instance.pay(activity, product("t-nologin"))
        // No order was created, so the notifier gets an empty order id with the not-logged-in
        // code.
        assertEquals("" to OmniResponseCode.payCreateOrderNotLoggedIn, await(payResult))
    }

    @Test
    fun payTwiceAtOnceFailsWithTheSdkCode() {
        val activity = startGame(login = true)
        PayingChannel.answersPaid = false
        OmniSDK.instance.pay(activity, product("t-first"))
        // Only 100 ms of shadow time pass between the two calls, which the SDK treats as a double
        // click. The refused second pay has no order, hence the empty id.
        ShadowSystemClock.advanceBy(Duration.ofMillis(100))

        OmniSDK.instance.pay(activity, product("t-second"))

        assertEquals("" to OmniResponseCode.payQuickDoubleClick, await(payResult))
    }

    @Test
    fun failedDeliveryNotifyIsRetriedByTheWorker() = deliveryIsSentAgain("t-retry") {
        val executor = Executors.newSingleThreadExecutor()
        // Builds WorkerParameters by hand with the SDK's own worker factory and a single-thread
        // executor. The progress and foreground updaters throw if the worker tries to use them.
        val parameters = WorkerParameters(UUID.randomUUID(), Data.EMPTY, emptyList(), WorkerParameters.RuntimeExtras(),
            0, 0, executor, Dispatchers.IO, WorkManagerTaskExecutor(executor), OmniSDK.instance.getWorkManagerConfiguration().workerFactory,
            { _, _, _ -> error("no progress") }, { _, _, _ -> error("no foreground") })
        // doWork is called directly, without WorkManager scheduling, and has to resend the stored
        // delivery notify.
        runBlocking { PayTradeWorker(context, parameters).doWork() }
    }

    @Test
    fun restoreNotifySendsTheStoredDeliveryAgain() = deliveryIsSentAgain("t-restore") { OmniSDK.instance.restoreNotify(it) }

    /**
     * A paid order whose delivery notify the server has not yet confirmed stays DELIVERED; once
     * the server has it, [sendAgain] completes it.
     */
    private fun deliveryIsSentAgain(gameTradeNo: String, sendAgain: (Activity) -> Unit) {
        val activity = startGame(login = true)
        PayingChannel.answersPaid = true
        val orderId = payThroughScreen(activity, gameTradeNo)
        // Waits until some request's parameters mention the order id, meaning the delivery notify
        // went out. The server has not marked the order paid, so it stops at DELIVERED.
        await(payResult) { payServer.requests().any { r -> r.params.values.any { it.contains(orderId) } } }
        assertEquals(OrderStatus.DELIVERED.name, tradeStatus(orderId))

        // From here the server accepts the notify, so the resend in sendAgain can complete the
        // order.
        payServer.markPaid(orderId)
        sendAgain(activity)
        // The status is written on its own coroutine after the server's answer.
        await(payResult) { tradeStatus(orderId) == OrderStatus.COMPLETE.name }
        assertEquals(OrderStatus.COMPLETE.name, tradeStatus(orderId))
    }
}
