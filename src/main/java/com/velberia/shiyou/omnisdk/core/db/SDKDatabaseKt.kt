/*
 * Room migrations, each moving the on-disk schema forward one version. Room chains them in order,
 * e.g. a version-4 file runs 4→5, 5→6, then 6→7. JvmName gives Java callers the class name
 * SDKDatabaseKt. Steps 5→6 and 6→7 catch SQLiteException and log only in debug builds, so that
 * error does not abort the upgrade.
 */
@file:JvmName("SDKDatabaseKt")

package com.velberia.shiyou.omnisdk.core.db

import android.database.sqlite.SQLiteException
import android.util.Log
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.velberia.shiyou.omnisdk.basic.build.DEBUG_MODE

private const val TAG = "SDKDatabase# "

val MIGRATION_1_2 = object : Migration(1, 2) {
  override fun migrate(database: SupportSQLiteDatabase) {
    if (DEBUG_MODE) Log.i("OmniSDK=> $TAG", "migration : UPDATE `user` SET password = '';")
    // Blanks the password column on every existing user row.
    database.execSQL("UPDATE `user` SET password = '';")
  }
}

val MIGRATION_2_3 = object : Migration(2, 3) {
  override fun migrate(database: SupportSQLiteDatabase) {
    // The column list must match the OrderTrade entity exactly, because Room checks the migrated
    // table against the entity and throws on mismatch; IF NOT EXISTS makes a rerun harmless.
    database.execSQL("CREATE TABLE IF NOT EXISTS `order_trade` (`orderId` TEXT NOT NULL, `orderStatus` TEXT NOT NULL, `orderEvent` TEXT NOT NULL, `skuType` INTEGER NOT NULL, `payerOrderId` TEXT NOT NULL, `notifyJson` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, PRIMARY KEY(`orderId`))")
  }
}

val MIGRATION_3_4 = object : Migration(3, 4) {
  override fun migrate(database: SupportSQLiteDatabase) {
    // Has no IF EXISTS, so it relies on pay_trade being present at version 3.
    database.execSQL("DROP TABLE `pay_trade` ")
  }
}

val MIGRATION_4_5 = object : Migration(4, 5) {
  override fun migrate(database: SupportSQLiteDatabase) {
    // zoneId and the role columns are the only nullable ones and must stay nullable to match
    // Product's schema check.
    database.execSQL("CREATE TABLE IF NOT EXISTS `product` (`id` TEXT NOT NULL, `skuType` TEXT NOT NULL, `productId` TEXT NOT NULL, `productName` TEXT NOT NULL, `productDesc` TEXT NOT NULL, `productPrice` REAL NOT NULL, `payAmount` REAL NOT NULL, `currency` TEXT NOT NULL, `serverId` TEXT NOT NULL, `roleId` TEXT NOT NULL, `gameTradeNo` TEXT NOT NULL, `gameCallbackUrl` TEXT NOT NULL, `extJson` TEXT NOT NULL, `zoneId` TEXT, `roleName` TEXT, `roleLevel` TEXT, `roleVipLevel` TEXT, PRIMARY KEY(`id`))")
    database.execSQL("CREATE TABLE IF NOT EXISTS `order_table` (`orderId` TEXT NOT NULL, `gameTradeNo` TEXT NOT NULL, `extJson` TEXT NOT NULL, PRIMARY KEY(`orderId`))")
  }
}

val MIGRATION_5_6 = object : Migration(5, 6) {
  override fun migrate(database: SupportSQLiteDatabase) {
    try {
      if (DEBUG_MODE) Log.i("OmniSDK=> $TAG", "migration : ALTER TABLE `user` ADD COLUMN `state` INTEGER NOT NULL DEFAULT 0;")
      // SQLite needs a non-null DEFAULT to add a NOT NULL column, since existing rows get that
      // value.
      database.execSQL("ALTER TABLE `user` ADD COLUMN `state` INTEGER NOT NULL DEFAULT 0;")
    } catch (e: SQLiteException) {
      if (DEBUG_MODE) Log.e("OmniSDK=> $TAG", "migration 5->6 exception: ${e.message}")
    }
  }
}

val MIGRATION_6_7 = object : Migration(6, 7) {
  override fun migrate(database: SupportSQLiteDatabase) {
    try {
      if (DEBUG_MODE) Log.i("OmniSDK=> $TAG", "migration : ALTER TABLE `user` ADD COLUMN `lastLoginTimestamp` INTEGER NOT NULL DEFAULT 0;")
      // Existing users receive 0 and empty strings for the new columns.
      database.execSQL("ALTER TABLE `user` ADD COLUMN `lastLoginTimestamp` INTEGER NOT NULL DEFAULT 0;")
      database.execSQL("ALTER TABLE `user` ADD COLUMN `supportLoginType` TEXT NOT NULL DEFAULT '';")
      database.execSQL("ALTER TABLE `user` ADD COLUMN `providerAccountInfos` TEXT NOT NULL DEFAULT '';")
    } catch (e: SQLiteException) {
      if (DEBUG_MODE) Log.e("OmniSDK=> $TAG", "migration 6->7 exception: ${e.message}")
    }
  }
}
