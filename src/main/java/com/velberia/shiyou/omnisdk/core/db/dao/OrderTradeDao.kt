/*
 * Room DAO for the order_trade table: callers insert, update or delete a whole OrderTrade and look
 * trades up by order id or list them all.
 */
package com.velberia.shiyou.omnisdk.core.db.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.velberia.shiyou.omnisdk.core.entity.OrderTrade

@Dao
interface OrderTradeDao {

    /**
     * A row that conflicts with the new one is replaced instead of making the insert fail.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(orderTrade: OrderTrade)

    @Update(onConflict = OnConflictStrategy.REPLACE)
    suspend fun update(orderTrade: OrderTrade)

    @Delete
    suspend fun delete(orderTrade: OrderTrade)

    /**
     * Yields null when no trade has this order id.
     */
    @Query("SELECT * FROM order_trade WHERE order_id = :orderId")
    suspend fun getTrade(orderId: String): OrderTrade?

    @Query("SELECT * FROM order_trade")
    suspend fun getAll(): List<OrderTrade>?
}
