/*
 * Checks that analytics events reach the thinking and whale plug-ins with the right fields. Setup
 * loads SDKInfo with two ThinkingAnalytics app ids, one for the SDK and one for the game. It loads
 * both plug-ins once and runs DataReportManager.onCreate; the tests then read each
 * ThinkingAnalytics instance's trackedEvents and WhaleSDK's recorded events. whaleEvents keeps
 * only the events added during its block, because WhaleSDK.instance() keeps one list that earlier
 * tests have already added to.
 */
package com.velberia.shiyou.omnisdk.plugin.thinking

import android.app.Activity
import cn.thinkingdata.android.ThinkingAnalyticsSDK
import com.seasun.data.client.whalesdk.PayInfo
import com.seasun.data.client.whalesdk.VirtualCurrencyInfo
import com.seasun.data.client.whalesdk.impl.WhaleSDK
import com.velberia.shiyou.omnisdk.api.OmniSDK
import com.velberia.shiyou.omnisdk.basic.ApplicationContextProvider
import com.velberia.shiyou.omnisdk.core.config.SDKConfigInfo
import com.velberia.shiyou.omnisdk.core.config.SDKInfo
import com.velberia.shiyou.omnisdk.core.entity.Product
import com.velberia.shiyou.omnisdk.core.entity.SkuType
import com.velberia.shiyou.omnisdk.core.entity.User
import com.velberia.shiyou.omnisdk.core.manager.DataReportManager
import com.velberia.shiyou.omnisdk.core.manager.PluginEntity
import com.velberia.shiyou.omnisdk.core.plugin.PluginManager
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import com.seasun.data.client.whalesdk.RoleInfo as WhaleRoleInfo

/**
 * The game's events (as DataReportSDK hands them to OmniSDK) and the SDK's own login and pay events
 * (as its managers hand them to DataReportManager) arrive at the thinking and whale plug-ins.
 */
@RunWith(RobolectricTestRunner::class)
class DataPluginsTest {
    private lateinit var omniTa: ThinkingAnalyticsSDK
    private lateinit var gameTa: ThinkingAnalyticsSDK
    /**
     * The tests rely on role id r1, name Hero, level 10, server s1, zone z1 and the create time
     * 1700000000, given in seconds.
     */
    private val role = com.velberia.shiyou.omnisdk.api.entity.RoleInfo("u1", "r1", "Hero", "10", "s1", "Server 1", "z1", "Zone 1",
        "warrior", "", "5", "20", "100", "m", "1700000000", "", "Guild", "2")

    @Before
    fun start() {
        // Android creates the manifest's provider before the app; Robolectric does not.
        Robolectric.setupContentProvider(ApplicationContextProvider::class.java)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The p_ keys give the two app ids that sharedInstance looks up below, and the server URL
        // both instances report to.
        SDKInfo.loadConfig(SDKConfigInfo(omniAppId = "4001", omniChannelName = "uc"), mapOf(
            "p_omni_thinking_app_id" to "omni-ta", "p_thinking_app_id" to "game-ta",
            "p_thinking_server_url" to "http://localhost/ta"), activity)
        if (PluginManager.instance.getPlugin("thinking") == null) {
            PluginManager.instance.load(listOf("thinking", "whale").map { PluginEntity(it, false, 0, "", "", "", "1.0") })
        }
        DataReportManager.onCreate(activity, null)
        omniTa = ThinkingAnalyticsSDK.sharedInstance(activity, "omni-ta")!!
        gameTa = ThinkingAnalyticsSDK.sharedInstance(activity, "game-ta")!!
    }

    private fun whaleEvents(block: () -> Unit): List<WhaleSDK.Event> {
        val before = WhaleSDK.instance().events.size
        block()
        return WhaleSDK.instance().events.drop(before)
    }

    @Test
    fun sdkLoginAndPayArriveWithTheirFields() {
        val user = User("auth-1", cpUid = "cp-1", tokenId = "token-1", supportLoginType = "", providerAccountInfos = "")
        val product = Product(SkuType.INAPP, "gems60", "Gems", "60 gems", 6.0, 6.0, "CNY", "s1", "r1", "trade-1",
            "", "{}", "z1", "Hero", "10", "2")
        val whale = whaleEvents {
            DataReportManager.InternalMonitor.onAccountLoginSuccess(user)
            DataReportManager.InternalMonitor.onPayStart(product)
        }
        for (ta in listOf(omniTa, gameTa)) {
            // Login then pay must be the last two events on both instances, each with its event id
            // and the player's cpUid as account id.
            val (login, pay) = ta.trackedEvents.takeLast(2)
            assertEquals("sdk_login" to 1012, login.name to login.properties.getInt("sdk_login_event_id"))
            assertEquals("sdk_pay" to 2001, pay.name to pay.properties.getInt("sdk_pay_event_id"))
            assertEquals(listOf("cp-1", "cp-1"), listOf(login.accountId, pay.accountId))
            assertEquals("gems60 trade-1 CNY", pay.properties.run { "${getString("product_id")} ${getString("game_order_id")} ${getString("currency")}" })
        }
        // One account login yields two whale calls before the pay's onPay.
        assertEquals(listOf("onLoginSuccess", "onAccountLogin", "onPay"), whale.map { it.name })
        // onAccountLogin receives the cpUid and the token.
        assertEquals(listOf("cp-1", "token-1"), whale[1].args)
        val payInfo = whale[2].args[0] as PayInfo
        // Level 10 comes from the product's role level field, since no role has been reported
        // here.
        assertEquals(listOf("gems60", "trade-1", "CNY", "10"), listOf(payInfo.productId, payInfo.gameTradeNo, payInfo.currencyName, payInfo.roleLevel))
        assertEquals("cp-1", whale[2].accountId)
    }

    @Test
    fun gameRoleEventsArriveWithTheirFields() {
        val whale = whaleEvents {
            OmniSDK.instance.onCreateRole(role)
            OmniSDK.instance.onEnterGame(role)
            OmniSDK.instance.onRoleLevelUp(role.copy(roleLevel = "11"))
            OmniSDK.instance.onNewUserMission(role)
        }
        // The last event on the game's instance is the enter-game one, so the level-up and
        // new-user mission events add none there.
        val enter = gameTa.trackedEvents.last()
        assertEquals(1062, enter.properties.getInt("sdk_login_event_id"))
        assertEquals("r1 Hero 10 s1", enter.properties.run { "${getString("role_id")} ${getString("role_name")} ${getString("role_level")} ${getString("server_id")}" })
        // ThinkingConfig keeps the latest role, so the level-up copy with level 11 replaces the
        // level 10 stored earlier.
        assertEquals("11", ThinkingConfig.latestRoleInfo?.roleLevel)
        assertEquals(listOf("onRoleRegister", "onRoleLogin", "onRoleLevelUp", "onNewUserMission"), whale.map { it.name })
        val registered = whale[0].args[0] as WhaleRoleInfo
        assertEquals(listOf("r1", "Hero", "s1", "z1"), listOf(registered.roleId, registered.roleName, registered.serverId, registered.zoneId))
        // The create time 1700000000 in seconds becomes 1700000000000 milliseconds in the whale
        // role.
        assertEquals(1700000000000L, registered.roleCreateTime?.time)
        // onRoleLevelUp receives only the new level.
        assertEquals(listOf("11"), whale[2].args)
    }

    @Test
    fun currencyPurchaseArrivesAtWhale() {
        val whale = whaleEvents { OmniSDK.instance.onVirtualCurrencyPurchase(role, 60, "gem", 160, "trade-2") }
        assertEquals("onVirtualCurrencyGainForPurchased", whale.single().name)
        // The call's values arrive in one VirtualCurrencyInfo built as 60, trade-2, gem, 160; the
        // check compares by equality.
        assertEquals(VirtualCurrencyInfo(60, "trade-2", "gem", 160), whale.single().args.single())
    }

    @Test
    fun cloudDeviceIdFromTheChannelGoesOnLaterEvents() {
        // The channel's custom event supplies a device id, live uid and environment. The next SDK
        // event, here init success, carries them as sdk_device_id, sdk_live_uid and sdk_game_env.
        DataReportManager.InternalMonitor.trackChannelCustomEvent("douyinzb_extrainfo", "", 0,
            mapOf("douyinzb_env" to "cloud", "douyinzb_did" to "did-9", "uniq_id" to "live-1"))
        DataReportManager.InternalMonitor.onInitSuccess()
        val event = omniTa.trackedEvents.last().properties
        assertEquals("did-9 live-1 cloud", "${event.getString("sdk_device_id")} ${event.getString("sdk_live_uid")} ${event.getString("sdk_game_env")}")
    }
}
