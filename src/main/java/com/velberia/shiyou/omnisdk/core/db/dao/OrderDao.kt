/*
 * Room DAO that reads Order rows by game trade number or order id and stores them, replacing any
 * conflicting row.
 */
package com.velberia.shiyou.omnisdk.core.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.velberia.shiyou.omnisdk.core.entity.Order

@Dao
interface OrderDao {

    /**
     * Both lookups are suspend queries that yield null when no row matches.
     */
    @Query("SELECT * FROM product WHERE gameTradeNo = :gameTradeNo")
    suspend fun getProductByGameTradeNo(gameTradeNo: String): Order?

    @Query("SELECT * FROM product WHERE orderId = :orderId")
    suspend fun getProduct(orderId: String): Order?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(order: Order)
}
