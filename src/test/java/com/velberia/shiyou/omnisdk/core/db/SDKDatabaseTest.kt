/*
 * Builds a version-6 shiyou-omni.db by hand with raw SQL, then opens it through sdkDatabase so
 * that the upgrade to version 7 runs on a real file. It checks the migrated row, then writes and
 * reads back an order, its trade and a user through the DAOs. The body runs on Dispatchers.IO so
 * the database calls are made off the test's main thread.
 */
package com.velberia.shiyou.omnisdk.core.db

import android.app.Application
import android.database.sqlite.SQLiteDatabase
import androidx.test.core.app.ApplicationProvider
import com.velberia.shiyou.omnisdk.core.entity.Order
import com.velberia.shiyou.omnisdk.core.entity.OrderStatus
import com.velberia.shiyou.omnisdk.core.entity.OrderTrade
import com.velberia.shiyou.omnisdk.core.entity.User
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SDKDatabaseTest {

    /**
     * A version-6 file (user table without the columns MIGRATION_6_7 adds) opens at version 7 with
     * its user kept; then an order, its trade and a user go through the DAOs and come back.
     */
    @Test
    fun migratesFromVersion6AndStoresOrderTradeAndUser() = runBlocking(Dispatchers.IO) {
        val app = ApplicationProvider.getApplicationContext<Application>()
        // The file goes to the app's database path, with its parent made first since a fresh app
        // may have no databases directory; use closes it before Room opens it.
        SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("shiyou-omni.db").apply { parentFile?.mkdirs() }, null).use {
            it.execSQL("CREATE TABLE `user` (`userId` TEXT NOT NULL, `user_id` TEXT NOT NULL, `user_type` INTEGER NOT NULL, `loggedInTime` INTEGER NOT NULL, `user_token` TEXT NOT NULL, `loginTime` INTEGER NOT NULL, `tokenExpireTimestamp` INTEGER NOT NULL, `isNew` INTEGER NOT NULL, `showName` TEXT NOT NULL, `email` TEXT NOT NULL, `password` TEXT NOT NULL, `phone` TEXT NOT NULL, `extJson` TEXT NOT NULL, `verifySign` TEXT NOT NULL, `verifyTimestamp` INTEGER NOT NULL, `state` INTEGER NOT NULL, PRIMARY KEY(`userId`))")
            it.execSQL("CREATE TABLE `order_table` (`orderId` TEXT NOT NULL, `gameTradeNo` TEXT NOT NULL, `extJson` TEXT NOT NULL, PRIMARY KEY(`orderId`))")
            it.execSQL("CREATE TABLE `product` (`skuType` TEXT NOT NULL, `productId` TEXT NOT NULL, `productName` TEXT NOT NULL, `productDesc` TEXT NOT NULL, `productPrice` REAL NOT NULL, `payAmount` REAL NOT NULL, `currency` TEXT NOT NULL, `serverId` TEXT NOT NULL, `roleId` TEXT NOT NULL, `gameTradeNo` TEXT NOT NULL, `gameCallbackUrl` TEXT NOT NULL, `extJson` TEXT NOT NULL, `zoneId` TEXT, `roleName` TEXT, `roleLevel` TEXT, `roleVipLevel` TEXT, `id` TEXT NOT NULL, `orderId` TEXT NOT NULL, PRIMARY KEY(`id`))")
            it.execSQL("CREATE TABLE `order_trade` (`order_id` TEXT NOT NULL, `orderStatus` TEXT NOT NULL, `orderEvent` TEXT NOT NULL, `skuType` INTEGER NOT NULL, `payerOrderId` TEXT NOT NULL, `notifyJson` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, PRIMARY KEY(`order_id`))")
            // Values go in by position: 'old' is userId, and 'cp-old' is user_id, which comes back
            // as the entity's cpUid.
            it.execSQL("INSERT INTO `user` VALUES ('old', 'cp-old', 0, 1, 'token-old', 100, 0, 0, 'Old', '', '', '', '', '', 0, 0)")
            // The file's user_version of 6 is what tells Room to migrate the file rather than
            // create it anew.
            it.version = 6
        }

        val db = sdkDatabase(app)
        val migrated = db.userDao().getUser("old")!!
        assertEquals("cp-old", migrated.cpUid)
        // The migrated row gets an empty string for a column that version 6 did not have.
        assertEquals("", migrated.supportLoginType)

        db.orderDao().insert(Order("order-1", "cp-trade-1", "{}"))
        app.orderTradeDao().insert(OrderTrade("order-1", OrderStatus.OPEN.name, "create", 0, "", "", 1L))
        // The stored users' logged-in state is cleared before the new user is inserted as latest,
        // and the latest lookup must then return that new user.
        db.userDao().clearLoggedInState()
        db.userDao().insert(User(authUserId = "new", cpUid = "cp-new", isLatest = true, supportLoginType = "", providerAccountInfos = ""))

        assertEquals(OrderStatus.OPEN.name, orderTradeDao(app).getTrade("order-1")!!.orderStatus)
        // The stored gameTradeNo is read with a raw query, and moveToFirst puts the cursor on its
        // only row.
        assertEquals("cp-trade-1", db.query("SELECT gameTradeNo FROM order_table WHERE orderId = ?", arrayOf("order-1")).use { it.moveToFirst(); it.getString(0) })
        assertEquals("new", db.userDao().getLatestLoggedInUser()!!.authUserId)
        // containsAll rather than equality: both the migrated user and the new one must still be
        // stored, whatever else getAll returns.
        assertTrue(db.userDao().getAll()!!.map { it.authUserId }.containsAll(listOf("old", "new")))
    }
}
