/*
 * Room database with four entity tables at schema version 7, reached through one lazily built
 * instance per process. getInstance uses double-checked locking.
 */
package com.velberia.shiyou.omnisdk.core.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.velberia.shiyou.omnisdk.core.db.dao.OrderDao
import com.velberia.shiyou.omnisdk.core.db.dao.OrderTradeDao
import com.velberia.shiyou.omnisdk.core.db.dao.ProductDao
import com.velberia.shiyou.omnisdk.core.db.dao.UserDao
import com.velberia.shiyou.omnisdk.core.entity.Order
import com.velberia.shiyou.omnisdk.core.entity.OrderTrade
import com.velberia.shiyou.omnisdk.core.entity.Product
import com.velberia.shiyou.omnisdk.core.entity.User

@Database(
  entities = [Order::class, Product::class, OrderTrade::class, User::class],
  version = 7,
  exportSchema = true
)
abstract class SDKDatabase : RoomDatabase() {
  abstract fun orderDao(): OrderDao
  abstract fun productDao(): ProductDao
  abstract fun orderTradeDao(): OrderTradeDao
  abstract fun userDao(): UserDao

  companion object {
    /**
     * Volatile so a thread that skips the lock still sees a fully published instance.
     */
    @Volatile private var INSTANCE: SDKDatabase? = null
    fun getInstance(context: Context): SDKDatabase = INSTANCE ?: synchronized(this) {
      // The second check inside the lock keeps two racing threads from building two databases.
      INSTANCE ?: buildDatabase(context).also { INSTANCE = it }
    }

    /**
     * Uses applicationContext so the singleton holds no Activity, and registers the chained
     * migrations so files at versions 1 to 6 upgrade step by step to 7.
     */
    private fun buildDatabase(context: Context) =
      Room.databaseBuilder( context.applicationContext, SDKDatabase::class.java, "shiyou-omni.db")
        .addMigrations(
          MIGRATION_1_2,
          MIGRATION_2_3,
          MIGRATION_3_4,
          MIGRATION_4_5,
          MIGRATION_5_6,
          MIGRATION_6_7
        )
        .build()
  }
}
