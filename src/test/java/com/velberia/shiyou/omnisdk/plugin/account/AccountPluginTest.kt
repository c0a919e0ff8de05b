/*
 * Runs the account plug-in end to end under the Start harness. Calls go through GameActivity's
 * entry points, and each account screen the SDK starts is built from the next started intent. The
 * JSON the SDK returns to the game is parsed out of captured System.out. Each test's StubServer
 * has its port patched into the config, and its recorded requests show which path and provider the
 * SDK used. settle follows each step so queued work ends before the next check.
 */
package com.velberia.shiyou.omnisdk.plugin.account

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.caltanor.ddcr.GameActivity
import com.caltanor.ddcr.Start
import com.velberia.shiyou.omnisdk.api.OmniSDK
import com.velberia.shiyou.omnisdk.plugin.account.view.OmniAccountMainActivity
import com.velberia.shiyou.omnisdk.plugin.google.OmniPlugin as GoogleSignIn
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import stubserver.StubServer
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.util.Calendar

/**
 * The account plug-in's jobs, from the game's calls through the account screens to what the game
 * receives, against the server stand-in. The app runs without a channel (the SDK's own account
 * mode), on the overseas URL set, with the login screen instead of the guest auto-login and with the
 * Google sign-in stand-in (stubs/, plug-in "google").
 */
@RunWith(Start.OwnSandbox::class)
@Config(application = AccountPluginTest.SdkAccountApplication::class)
class AccountPluginTest {

    /** The app with this test's config, pointed at a server stand-in of its own on a free port. */
    class SdkAccountApplication : Start.OwnConfigApplication() {
        /**
         * Runs when the app is built, before setUp, so the server exists before the SDK reads its
         * host. Port 0 lets the system choose a free port, which then replaces PORT in CONFIG.
         */
        override fun config(): String {
            server = StubServer.start(0)
            return CONFIG.replace("PORT", "${server.port()}")
        }
    }

    private lateinit var game: Activity
    /**
     * Collects everything printed to System.out; sentToGame parses the game's callbacks out of it.
     */
    private val out = ByteArrayOutputStream()
    private val console = System.out

    @Before
    fun setUp() {
        // Redirected before launch so even the first messages are captured; autoflush makes each
        // print reach out at once.
        System.setOut(PrintStream(out, true))
        // start returns Any?, so the result is cast to its ActivityController to reach the game
        // activity.
        game = (start("launch") as ActivityController<*>).get() as Activity
    }

    @After
    fun tearDown() {
        System.setOut(console)
        // Restores the console before stopping the server that config started.
        server.stop()
    }

    @Test
    fun guestLoginFromTheLoginScreenEndsInTheGamesLoginSuccess() {
        // With 0 the SDK starts the login screen, which openStarted builds; its guest entry then
        // performs the login.
        GameActivity.Login(0)
        settle()
        openStarted().click(R.id.omni_login_entry_fragment_rl_guest)
        openStarted() // welcome

        val answer = sentToGame("LoginCallBack")
        assertEquals(0, answer.getInt("code"))
        val uid = JSONObject(answer.getString("result")).getString("uid")
        assertEquals(uid, AccountApi.instance.cacheLoggedInUser?.authUserId)
        // The guest entry logs in on the server with the device provider.
        assertEquals("device", server.requests().last { it.path == "user/login" }.params["provider"])
    }

    @Test
    fun theSwitchScreenSwitchesToTheChosenAccount() {
        val guest = login(1)
        GameActivity.SwitchAccount(0)
        settle()
        openStarted().click(R.id.omni_switch_entry_fragment_sign_in_iv_google)
        // A guest with only its device login is warned first; going on switches.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.omni_account_normal_dialog_tv_left)!!.performClick()
        settle()
        openStarted() // welcome

        val answer = sentToGame("SwitchAccountCallBack")
        assertEquals(0, answer.getInt("code"))
        val user = JSONObject(answer.getString("result"))
        // Type 4 is the google plug-in's account_type in CONFIG, so the new account came from that
        // sign-in.
        assertEquals(4, user.getInt("type"))
        // A different uid shows that the switch made a new login rather than keeping the guest.
        assertTrue(user.getString("uid") != guest)
    }

    @Test
    fun bindLinksAnAccountAndReportsBindSuccess() {
        login(1)
        GameActivity.BindAccount(0)
        settle()
        val centre = openStarted()
        centre.click(R.id.omni_bind_entry_fragment_rl_link_google)

        assertEquals(0, sentToGame("BindAccountCallBack").getInt("code"))
        // After linking, the bind screen shows the plug-in's NAME in place of its link prompt.
        assertEquals(GoogleSignIn.NAME, centre.text(R.id.omni_bind_entry_fragment_link_google_tv_text))
        assertEquals("google", server.requests().last { it.path == "user/link" }.params["provider"])
    }

    @Test
    fun deleteShowsTheCoolingOffDateAndRestoreCancelsIt() {
        login(1)
        val screen = requestDeletion()

        // Expected deletion day is today plus the server's cooling-off days; Calendar.add rolls
        // into the next month or year when the day passes the month's end.
        val deleteAt = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, StubServer.DELETE_COOLING_OFF_DAYS) }
        // Month names come from the app's string array, indexed by Calendar.MONTH, which counts
        // the first month as 0.
        val month = game.resources.getStringArray(R.array.omni_account_month)[deleteAt.get(Calendar.MONTH)]
        val date = "$month ${deleteAt.get(Calendar.DAY_OF_MONTH)} ${deleteAt.get(Calendar.YEAR)}"
        assertEquals(game.getString(R.string.omni_account_close_delete_account_time, date), screen.text(R.id.omni_advanced_entry_fragment_delete_account_tv_time))

        screen.click(R.id.omni_advanced_entry_fragment_delete_account_tv_cancel)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.omni_advanced_entry_fragment_delete_account_tv_time)!!.visibility)
        assertTrue(server.requests().any { it.path == "user/deletion/terminate" })
    }

    @Test
    fun aDeletingAccountsLoginShowsTheTipWhoseButtonsAnswerTheGame() {
        login(1)
        requestDeletion()
        // Each pair is a tip button and the login code the game should then get: closing fails
        // with 1, cancelling the deletion succeeds with 0. Close comes first, so the deletion is
        // still pending when the second login shows the tip again.
        for ((button, code) in listOf(R.id.omni_account_deleting_account_login_tip_dialog_iv_close to 1,
                R.id.omni_account_deleting_account_login_tip_dialog_tv_cancel_delete to 0)) {
            GameActivity.Login(1)
            settle()
            val tip = ShadowDialog.getLatestDialog()
            assertEquals(game.getString(R.string.omni_account_login_deleting_dialog_content),
                tip.findViewById<TextView>(R.id.omni_account_deleting_account_login_tip_dialog_tv_content)!!.text.toString())
            tip.findViewById<View>(button)!!.performClick()
            settle()
            assertEquals(code, sentToGame("LoginCallBack").getInt("code"))
        }
        assertTrue(server.requests().any { it.path == "user/deletion/terminate" })
    }

    @Test
    fun guestLogoutWarnsAndLogsOut() {
        login(1)
        GameActivity.Logout()
        settle()
        val warning = ShadowDialog.getLatestDialog()
        // A guest logging out gets the same tip as a guest switching accounts; the left button
        // goes on.
        assertEquals(game.getString(R.string.omni_account_guest_switch_account_tip), warning.findViewById<TextView>(R.id.omni_account_normal_dialog_tv_content)!!.text.toString())
        warning.findViewById<View>(R.id.omni_account_normal_dialog_tv_left)!!.performClick()
        settle()

        assertEquals(0, sentToGame("LogoutCallBack").getInt("code"))
        assertTrue(server.requests().any { it.path == "uout/auth/logout" })
    }

    @Test
    fun theAccountCentreOpens() {
        login(1)
        OmniSDK.instance.invokeMethod("openAccountCenter", game)
        settle()

        // The centre shows the user's cpUid.
        assertEquals(AccountApi.instance.cacheLoggedInUser!!.cpUid, openStarted().text(R.id.omni_bind_entry_fragment_current_account_tv_uid))
    }

    @Test
    fun aRefusedOrEmptyAnswerShowsItsMessageAndReportsFailure() {
        // failWith makes the server refuse user/login with a bad-request code and this message,
        // which the game receives as its result text.
        server.failWith("user/login", StubServer.CODE_BAD_REQUEST, "login refused")
        GameActivity.Login(1)
        settle()
        assertEquals("login refused", sentToGame("LoginCallBack").getString("result"))

        // With the server stopped no answer arrives, and the SDK reports that with code 2.
        server.stop()
        GameActivity.Login(1)
        settle()
        assertEquals(2, sentToGame("LoginCallBack").getInt("code"))
    }

    /** A channel switch login in an app without a channel ends once the server has answered. */
    @Test
    fun aChannelSwitchLoginWithoutAChannelEnds() {
        // Called directly on AccountApi rather than through the game; the session passed in must
        // be sent as auth_token on user/login.
        runBlocking { AccountApi.instance.channelSwitchLogin("uc-session") }

        assertEquals("uc-session", server.requests().last { it.path == "user/login" }.params["auth_token"])
    }

    /** Logs in with the given type and lets the welcome screen finish; returns the user id. */
    private fun login(type: Int): String {
        GameActivity.Login(type)
        settle()
        // With type 1 no login screen is started; the next started activity is the welcome screen,
        // built here so it can run.
        openStarted() // welcome
        val answer = sentToGame("LoginCallBack")
        assertEquals(0, answer.getInt("code"))
        return JSONObject(answer.getString("result")).getString("uid")
    }

    /** Asks for the logged-in account's deletion on the advanced screen; returns that screen. */
    private fun requestDeletion(): OmniAccountMainActivity {
        GameActivity.BindAccount(0)
        settle()
        val screen = openStarted()
        // Setting leads to the advanced screen, where delete account opens the confirm dialog; its
        // right button confirms.
        screen.click(R.id.omni_bind_entry_fragment_setting_tv_text)
        screen.click(R.id.omni_advanced_entry_fragment_delete_account_tv_text)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.omni_account_normal_dialog_tv_right)!!.performClick()
        settle()
        return screen
    }

    /** Creates the account screen that the app last started, and lets it settle. */
    private fun openStarted(): OmniAccountMainActivity {
        // nextStartedActivity removes and returns the oldest intent not yet taken, so each call
        // uses up one started screen in order.
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        return Robolectric.buildActivity(OmniAccountMainActivity::class.java, intent).setup().get().also { settle() }
    }

    private fun Activity.click(id: Int) {
        findViewById<View>(id)!!.performClick()
        settle()
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id)!!.text.toString()

    /** The last message of this name that the app sent to the game (Unity stand-in's output). */
    private fun sentToGame(method: String): JSONObject =
        JSONObject(out.toString().lines().last { it.contains(" $method ") }.substringAfter(" $method "))

    private fun settle() {
        start("settle")
    }

    /** The start harness's own launch and settle steps (com.caltanor.ddcr.Start). */
    private fun start(step: String): Any? =
        Class.forName("com.caltanor.ddcr.Start").getDeclaredMethod(step).apply { isAccessible = true }.invoke(null)

    companion object {
        // Kept in the companion because the app class starts it while the test instance reads its
        // requests and stops it.
        private lateinit var server: StubServer
        // Guest auto-login off brings the login screen, enable_delete_account shows the delete
        // entry, and the google plug-in's account_type 4 is the type the switch test expects.
        private val CONFIG = """
            {
              "package_name": "com.kgame.ppcr.aligames", "version": "4.1.2", "support": "omni_en",
              "plugin": [
                {"plugin_name": "account", "is_account": false, "account_type": 0, "class_name": "", "description": "", "artifactId": "", "version": ""},
                {"plugin_name": "google", "is_account": true, "account_type": 4, "class_name": "", "description": "", "artifactId": "", "version": ""}
              ],
              "channel": [],
              "project": {
                "sdk_host_domain": "http://127.0.0.1:PORT/", "sdk_app_id": "1001", "sdk_app_key": "ddcr-app-key",
                "sdk_app_secret": "ddcr-app-secret", "sdk_plan_id": "1", "sdk_channel_name": "omni", "sdk_channel_id": "0",
                "game_guest_auto_login_enabled": "false", "enable_delete_account": "true"
              }
            }
        """.trimIndent()
    }
}
