/*
 * Drives the UC channel end to end as the game would. The test application rewrites the project
 * config to point at a StubServer, and each test sets up GameActivity and calls its static entry
 * points. The SDK's answers are read from lines printed as "SDKProxy <method> <json>"; UC's side
 * is read from the UCGameSdk log tag and the server's side from its recorded requests. All timing
 * is handled by hand: settle runs the paused main looper until half a second passes with nothing
 * to do, message polls the output through settle, and calls are spaced apart by sleeps.
 */
package com.velberia.shiyou.omnisdk.channel.uc

import android.content.Context
import android.os.Looper
import android.os.SystemClock
import androidx.test.core.app.ApplicationProvider
import cn.uc.gamesdk.UCGameSdk
import com.caltanor.ddcr.GameActivity
import com.caltanor.ddcr.GameApplication
import com.caltanor.ddcr.Start
import com.velberia.shiyou.omnisdk.api.OmniSDK
import com.velberia.shiyou.omnisdk.basic.AppUtils
import com.velberia.shiyou.omnisdk.basic.SharePreferenceUtils
import com.velberia.shiyou.omnisdk.core.db.orderTradeDao
import com.velberia.shiyou.omnisdk.core.entity.OrderStatus
import com.velberia.shiyou.omnisdk.core.getProjectFile
import com.velberia.shiyou.omnisdk.core.setCopyAssetsToFiles
import com.velberia.shiyou.omnisdk.core.setShowPrivacyAgreement
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import stubserver.StubServer
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.net.HttpURLConnection
import java.net.URL

/**
 * The UC channel's jobs as the game runs them: GameActivity's static calls, the SDK and the UC
 * game SDK stand-in, against the server stand-in; results read from the Unity stand-in's output.
 * Each test has a process of its own, as the game has: the SDK's singletons start fresh.
 */
@RunWith(Start.OwnSandbox::class)
@Config(application = UcChannelJobsTest.UcGameApplication::class, instrumentedPackages = ["com.tencent.mm.opensdk", "com.sina.weibo.sdk", "com.weibo.ssosdk"])
class UcChannelJobsTest {

    /** The game with the shipped config, its host setting pointed at a server stand-in on a free port. */
    class UcGameApplication : GameApplication() {
        /**
         * Everything here runs before super, so the server and the rewritten project file exist
         * before GameApplication's own setup reads them. Port 0 lets StubServer take any free
         * port, and replace swaps the shipped host and port for that server's base URL.
         */
        override fun attachBaseContext(base: Context?) {
            server = StubServer.start(0)
            val shipped = base!!.assets.open("shiyou/project_config.json").bufferedReader().use { it.readText() }
            getProjectFile(base).writeText(shipped.replace("http://127.0.0.1:18080/", server.baseUrl()))
            // The shipped config has no privacy text: the agreement counts as given (showPrivacyAgreement).
            SharePreferenceUtils.setShowPrivacyAgreement(base, true)
            SharePreferenceUtils.setCopyAssetsToFiles(base, AppUtils.getAppVersionName(base))
            super.attachBaseContext(base)
        }
    }

    private lateinit var activity: ActivityController<GameActivity>
    private val gameOutput = ByteArrayOutputStream()
    /**
     * The real stdout is captured when the test object is built, before start swaps it, so stop
     * can put it back.
     */
    private val stdout = System.out

    @Before
    fun start() {
        // Autoflush makes each println reach gameOutput at once, so message can see it while
        // polling.
        System.setOut(PrintStream(gameOutput, true))
        // setup() runs create, start, postCreate, resume and visible, so the launch and the SDK's
        // init begin here; settle then lets their main-thread work finish.
        activity = Robolectric.buildActivity(GameActivity::class.java).setup()
        settle()
    }

    @After
    fun stop() {
        // The guard covers a start that threw before activity was set; the captured output is
        // printed only after stdout is back, so a failing test's log shows what the game said.
        if (::activity.isInitialized) activity.pause().stop().destroy()
        settle()
        System.setOut(stdout)
        print(gameOutput)
        // The server belongs to this test's own application, so it is stopped with the test.
        server.stop()
    }

    // Init and account

    @Test
    fun startSendsInitCallBackWithCodeZero() {
        assertEquals(0, message("InitCallBack").getInt("code"))
    }

    @Test
    fun loginSendsTheUserThatTheServerVerifiedForTheUcSession() {
        val login = login()

        assertEquals(0, login.getInt("code"))
        // The last login or verify-session request is the one that checked this login's UC
        // session.
        val verify = server.requests().last { it.path.contains("login") || it.path.contains("verify-session") }
        assertTrue(verify.params["auth_token"]!!.matches(Regex("1001-\\d+")))
        // The same params are posted again by hand to get the server's answer, whose access_token
        // uid must match the uid the game was given.
        val answer = JSONObject(post(verify.path, verify.params)).getJSONObject("result")
        val user = JSONObject(login.getString("result"))
        assertEquals(answer.getJSONObject("access_token").getString("uid"), user.getString("uid"))
    }

    @Test
    fun loginWithTheServerDownGivesCodeTwo() {
        server.stop()

        // With the server gone, the login still answers, with code 2, rather than leaving message
        // to time out.
        assertEquals(2, login().getInt("code"))
    }

    @Test
    fun logoutSendsLogoutCallBackWithCodeZero() {
        login()
        GameActivity.Logout()

        assertEquals(0, message("LogoutCallBack").getInt("code"))
    }

    @Test
    fun ucAccountSwitchRequestKicksTheGameOutAndItsSessionAnswersTheSwitch() {
        login()
        // The switch starts from UC's side, through its SDK singleton, not from the game.
        UCGameSdk.defaultSdk().requestAccountSwitch()

        assertEquals(1, message("TickAccountCallBack").getInt("code"))
        // The game's setUserInfo answers UC's switch with the session that the request carried.
        OmniSDK.instance.invokeMethod("setUserInfo", "uc__7")
        // The answer to UC's switch is posted to the main looper, so it only reaches the log after
        // settle.
        settle()
        assertTrue(ucLog().last { it.startsWith("switchAccountCallback") }.contains("sid=1001-2"))
    }

    @Test
    fun exitRunsTheUcExitAndAnswersExitCallBack() {
        GameActivity.Exit()

        assertEquals(0, message("ExitCallBack").getInt("code"))
        assertTrue(ucLog().any { it.startsWith("event 15") })
    }

    @Test
    fun enterGameAndLevelUpSubmitTheRoleToUc() {
        setRole()
        GameActivity.onEnterGame()
        GameActivity.onRoleLevelUp("4")
        settle()

        // The same role both times, the second with the new level.
        val submitted = ucLog().filter { it.startsWith("submitRoleData") }
        assertEquals(2, submitted.size)
        // Under the names that DataReportSDK gives the game's arguments.
        assertTrue(listOf("roleId=102", "roleName=103", "roleLevel=104", "zoneId=107", "zoneName=108", "roleCTime=115").all { it in submitted.first() })
        assertEquals(submitted.first().replace(Regex("roleLevel=\\d+"), "roleLevel=4"), submitted.last())
        // The first submission must have had another level, or the replace check above would hold
        // even with no change at all.
        assertTrue(submitted.last().contains("roleLevel=4") && !submitted.first().contains("roleLevel=4"))
    }

    // Pay

    @Test
    fun unpaidUcAnswerEndsInPayCallBackTwoWithTheOrderId() {
        login()
        pay("t-unpaid")

        val order = server.requests().last { it.path.contains("create") }
        assertEquals("t-unpaid", order.params["cp_order_id"])
        val paid = message("PayCallBack")
        // UC answered without payment, so the game gets code 2 but still the SDK's order id, and
        // the stored trade stays OPEN.
        assertEquals(2, paid.getInt("code"))
        val orderId = paid.getString("result")
        assertEquals(OrderStatus.OPEN.name, tradeStatus(orderId))
        // The 600.0 passed to Pay reaches UC as amount=6.0, a hundredth of it, under the SDK's
        // order id.
        assertTrue(ucLog().any { it.startsWith("pay ") && it.contains("cpOrderId=$orderId") && it.contains("amount=6.0") })
    }

    @Test
    fun paidUcAnswerEndsInPayCallBackZeroAndTheOrderDelivered() {
        login()
        setRole()
        // UC is told to answer pay as paid; await repeats markPaid with the looper still paused
        // until it returns true, so the server has the order paid before the SDK's main-thread
        // work goes on.
        UCGameSdk.setPayAnswersPaid(true)
        pay("t-paid") { await { server.markPaid("t-paid") } }

        val paid = message("PayCallBack")
        assertEquals(0, paid.getInt("code"))
        assertEquals(OrderStatus.COMPLETE.name, tradeStatus(paid.getString("result")))
        // The finish log pairs the game's trade number with the SDK's order id from the answer.
        assertTrue(ShadowLog.getLogs().any { it.msg == "onPayFinish->gameTradeNo:t-paid platTradeNo:${paid.getString("result")}" })
    }

    @Test
    fun payBeforeLoginFails() {
        pay("t-nologin")

        // The whole answer is compared, so result must be an empty string and no other field may
        // be present.
        assertEquals(JSONObject("""{"code":2,"result":""}""").toString(), message("PayCallBack").toString())
        assertTrue(server.requests().none { it.path.contains("create") })
    }

    @Test
    fun payWithAnEmptyProductIdOrTwiceAtOnceFails() {
        login()
        pay("t-empty", productId = "")
        assertEquals("", message("PayCallBack").getString("result"))

        // The sleep spaces the first pay from the empty-product call; payCall does not settle, so
        // the first pay is still pending when the second tap arrives with no gap.
        Thread.sleep(900)
        payCall("t-first")
        pay("t-second", tapGap = 0)
        val created = server.requests().filter { it.path.contains("create") }
        assertEquals(listOf("t-first"), created.map { it.params["cp_order_id"] })
        val answers = gameOutput.toString().lines().filter { it.startsWith("SDKProxy PayCallBack ") }
            .map { JSONObject(it.substringAfter("PayCallBack ")).getString("result") }
        // The empty product and the second tap are refused at once; the first pay goes on to UC.
        assertEquals(listOf("", ""), answers.take(2))
        // The third answer is the first pay's own, printed once settle ran its work, and it
        // carries an order id.
        assertEquals(3, answers.size)
        assertTrue(answers[2].isNotEmpty())
    }

    /**
     * The arguments 101 to 118 are positional markers, so any submitted value shows which argument
     * it was read from.
     */
    private fun setRole() = GameActivity.onSetRoleInfo(
        "101", "102", "103", "104", "105", "106", "107", "108", "109", "110",
        "111", "112", "113", "114", "115", "116", "117", "118"
    )

    /** The game's Pay call for 6.00 CNY, [tapGap] ms after any earlier tap; [beforeUcPay] runs before the main looper does. */
    private fun pay(gameTradeNo: String, productId: String = "gem60", tapGap: Long = 900, beforeUcPay: () -> Unit = {}) {
        // tapGap 0 sends this call straight after the previous one.
        Thread.sleep(tapGap)
        payCall(gameTradeNo, productId)
        beforeUcPay()
        settle()
    }

    private fun payCall(gameTradeNo: String, productId: String = "gem60") =
        GameActivity.Pay(productId, "gems", "60 gems", 600.0, 600.0, "CNY", "r1", "0", "s1", "z1", "party", gameTradeNo, "hero", "10", "{}")

    private fun tradeStatus(orderId: String) =
        runBlocking { orderTradeDao(ApplicationProvider.getApplicationContext<Context>()).getTrade(orderId)!!.orderStatus }

    /**
     * Only messages under the UCGameSdk tag; tests pick them out by prefixes such as pay or
     * submitRoleData.
     */
    private fun ucLog() = ShadowLog.getLogsForTag("UCGameSdk").map { it.msg }

    /** Waits (the main looper standing still) until [done], e.g. for the SDK's work on other threads. */
    private fun await(done: () -> Boolean) {
        // After 30 s, check throws with the game's output so far, instead of the loop spinning
        // forever.
        val deadline = System.currentTimeMillis() + 30_000
        while (!done()) {
            check(System.currentTimeMillis() < deadline) { "not done; the game had $gameOutput" }
            Thread.sleep(10)
        }
    }

    /** The game's last message of this name, once the app has sent it. */
    private fun message(method: String): JSONObject {
        val deadline = System.currentTimeMillis() + 30_000
        while (true) {
            // Each round settles first, so queued main-thread work gets to print; settle's half
            // second of quiet also keeps the loop from spinning fast.
            settle()
            val line = gameOutput.toString().lines().lastOrNull { it.startsWith("SDKProxy $method ") }
            // The JSON is whatever follows the method name and one space on that line.
            if (line != null) return JSONObject(line.substringAfter("SDKProxy $method "))
            check(System.currentTimeMillis() < deadline) { "no $method; the server had ${server.requests().map { it.path }}" }
        }
    }

    /** Logs in as the game does, a while after any earlier tap (the SDK drops taps within 800 ms of the last). */
    private fun login(): JSONObject {
        Thread.sleep(900)
        GameActivity.Login(0)
        return message("LoginCallBack")
    }

    /**
     * Posts the params as one JSON object and returns the body, to see what the server answers for
     * the same request the SDK made.
     */
    private fun post(path: String, params: Map<String, String>): String {
        val connection = URL(server.baseUrl() + path).openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "application/json")
        connection.outputStream.use { it.write(JSONObject(params).toString().toByteArray()) }
        return connection.inputStream.bufferedReader().use { it.readText() }
    }

    /** Runs the main looper, and delayed work due soon, until the app has been quiet for half a second. */
    private fun settle() {
        // Each round runs due tasks with idle, or moves the clock to a delayed task due within 10
        // s and runs it, or else sleeps 20 ms for other threads. For example, a task 3 s away runs
        // at once, while one 20 s away is left and settle returns after half a second of quiet.
        val main = shadowOf(Looper.getMainLooper())
        var quietUntil = System.currentTimeMillis() + 500
        while (System.currentTimeMillis() < quietUntil) {
            // nextScheduledTaskTime is zero when nothing is scheduled, hence the check for 0.
            val next = main.nextScheduledTaskTime.toMillis()
            when {
                !main.isIdle -> main.idle()
                next != 0L && next - SystemClock.uptimeMillis() <= 10_000 -> main.runToNextTask()
                else -> { Thread.sleep(20); continue }
            }
            quietUntil = System.currentTimeMillis() + 500
        }
    }

    companion object {
        /**
         * Set in UcGameApplication.attachBaseContext, so it only exists once this test's
         * application has been created.
         */
        lateinit var server: StubServer
    }
}
