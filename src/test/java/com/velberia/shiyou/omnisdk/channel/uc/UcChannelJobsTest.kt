package com.velberia.shiyou.omnisdk.channel.uc

import android.os.Looper
import android.os.SystemClock
import cn.uc.gamesdk.UCGameSdk
import com.caltanor.ddcr.GameActivity
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLog
import stubserver.StubServer
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.PrintStream
import java.net.HttpURLConnection
import java.net.URI
import java.net.URL
import java.util.Properties

/**
 * The UC channel's jobs as the game runs them: GameActivity's static calls, the SDK and the UC
 * game SDK stand-in, against the server stand-in; results read from the Unity stand-in's output.
 */
@RunWith(RobolectricTestRunner::class)
class UcChannelJobsTest {
    private lateinit var server: StubServer
    private lateinit var activity: ActivityController<GameActivity>
    private val gameOutput = ByteArrayOutputStream()
    private val stdout = System.out

    @Before
    fun start() {
        server = StubServer.start(configuredPort())
        System.setOut(PrintStream(gameOutput, true))
        activity = Robolectric.buildActivity(GameActivity::class.java).setup()
        settle()
    }

    @After
    fun stop() {
        activity.pause().stop().destroy()
        settle()
        System.setOut(stdout)
        print(gameOutput)
        server.stop()
    }

    @Test
    fun startSendsInitCallBackWithCodeZero() {
        assertEquals(0, message("InitCallBack").getInt("code"))
    }

    @Test
    fun loginSendsTheUserThatTheServerVerifiedForTheUcSession() {
        GameActivity.Login(-1)
        settle()

        val login = message("LoginCallBack")
        assertEquals(0, login.getInt("code"))
        val verify = server.requests().last { it.path.contains("login") || it.path.contains("verify-session") }
        assertTrue(verify.params["auth_token"]!!.matches(Regex("1001-\\d+")))
        val answer = JSONObject(post(verify.path, verify.params)).getJSONObject("result")
        val user = JSONObject(login.getString("result"))
        assertEquals(answer.getJSONObject("access_token").getString("uid"), user.getString("uid"))
    }

    @Test
    fun loginWithTheServerDownGivesCodeTwo() {
        server.stop()
        GameActivity.Login(-1)
        settle()

        assertEquals(2, message("LoginCallBack").getInt("code"))
    }

    @Test
    fun logoutSendsLogoutCallBackWithCodeZero() {
        GameActivity.Login(-1)
        settle()
        GameActivity.Logout()
        settle()

        assertEquals(0, message("LogoutCallBack").getInt("code"))
    }

    @Test
    fun ucAccountSwitchRequestKicksTheGameOut() {
        GameActivity.Login(-1)
        settle()
        UCGameSdk.defaultSdk().requestAccountSwitch()
        settle()

        assertEquals(1, message("TickAccountCallBack").getInt("code"))
    }

    @Test
    fun exitRunsTheUcExitAndAnswersExitCallBack() {
        GameActivity.Exit()
        settle()

        assertTrue(ShadowLog.getLogsForTag("UCGameSdk").any { it.msg.startsWith("event 15") })
        assertEquals(0, message("ExitCallBack").getInt("code"))
    }

    @Test
    fun enterGameAndLevelUpSubmitTheRoleToUc() {
        GameActivity.onSetRoleInfo(
            "user", "account", "1700000000", "20", "1", "g1", "group", "role-7", "Hero", "3",
            "title", "gang", "1700000001", "900", "2", "50", "party", "figure"
        )
        GameActivity.onEnterGame()
        GameActivity.onRoleLevelUp("4")
        settle()

        val submitted = ShadowLog.getLogsForTag("UCGameSdk").map { it.msg }.filter { it.startsWith("submitRoleData") }
        assertEquals(2, submitted.size)
        assertTrue(submitted.last().contains("roleLevel=4"))
    }

    private fun message(method: String): JSONObject {
        val line = gameOutput.toString().lines().last { it.startsWith("SDKProxy $method ") }
        return JSONObject(line.substringAfter("SDKProxy $method "))
    }

    /** The port of the config's host setting, where the SDK looks for its server. */
    private fun configuredPort(): Int {
        val config = Properties().apply { load(javaClass.getResourceAsStream("/com/android/tools/test_config.properties")) }
        val project = File(config.getProperty("android_merged_assets"), "shiyou/project_config.json").readText()
        return URI(JSONObject(project).getJSONObject("project").getString("sdk_host_domain")).port
    }

    private fun post(path: String, params: Map<String, String>): String {
        val connection = URL(server.baseUrl() + path).openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "application/json")
        connection.outputStream.use { it.write(JSONObject(params).toString().toByteArray()) }
        return connection.inputStream.bufferedReader().use { it.readText() }
    }

    /** Runs the main looper, and delayed work due soon, until the app has been quiet for a second. */
    private fun settle() {
        val main = shadowOf(Looper.getMainLooper())
        var quietUntil = System.currentTimeMillis() + 1000
        while (System.currentTimeMillis() < quietUntil) {
            val next = main.nextScheduledTaskTime.toMillis()
            when {
                !main.isIdle -> main.idle()
                next != 0L && next - SystemClock.uptimeMillis() <= 10_000 -> main.runToNextTask()
                else -> { Thread.sleep(20); continue }
            }
            quietUntil = System.currentTimeMillis() + 1000
        }
    }
}
