/*
 * Room DAO that stores Product rows and fetches one by game trade number.
 */
package com.velberia.shiyou.omnisdk.core.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.velberia.shiyou.omnisdk.core.entity.Product

@Dao
interface ProductDao {

    /**
     * When several rows share the trade number, Room returns the first, which this ordering makes
     * the one with the highest orderId.
     */
    @Query("SELECT * FROM product WHERE gameTradeNo = :gameTradeNo ORDER BY orderId DESC")
    suspend fun getProduct(gameTradeNo: String): Product?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(product: Product)
}
