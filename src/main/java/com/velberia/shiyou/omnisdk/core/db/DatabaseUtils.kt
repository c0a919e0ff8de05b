/*
 * Helpers over the shared SDKDatabase singleton that run user, order, product and trade DAO work
 * on Dispatchers.IO. getUser suspends the caller and returns null on any failure. The write
 * helpers each launch in a fresh IO scope and return at once, so the write finishes after they
 * return. Trade updates read a row by orderId, change it, then write it back.
 */
package com.velberia.shiyou.omnisdk.core.db

import android.content.Context
import com.velberia.shiyou.omnisdk.basic.ApplicationContextProvider
import com.velberia.shiyou.omnisdk.basic.build.DEBUG_MODE
import com.velberia.shiyou.omnisdk.basic.toSecretContent
import com.velberia.shiyou.omnisdk.core.db.dao.OrderTradeDao
import com.velberia.shiyou.omnisdk.core.entity.Order
import com.velberia.shiyou.omnisdk.core.entity.OrderStatus
import com.velberia.shiyou.omnisdk.core.entity.Product
import com.velberia.shiyou.omnisdk.core.entity.User
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

fun sdkDatabase(context: Context): SDKDatabase = SDKDatabase.getInstance(context)

fun orderTradeDao(context: Context): OrderTradeDao = sdkDatabase(context).orderTradeDao()
@JvmName("contextOrderTradeDao")
fun Context.orderTradeDao(): OrderTradeDao = orderTradeDao(this)


/**
 * The default context uses a non-null assertion, so callers must pass a context when
 * ApplicationContextProvider.autoContext is null.
 */
suspend fun getUser(context: Context = ApplicationContextProvider.autoContext!!): User? = withContext(Dispatchers.IO) {
    try {
        SDKDatabase.getInstance(context).userDao().getLatestLoggedInUser()
    } catch (e: Throwable) {
        // Any failure, including a missing table or a database open error, ends as null, the same
        // result as having no logged-in user.
        if (DEBUG_MODE) e.printStackTrace()
        null
    }
}

fun updateTradeDao(
    context: Context,
    orderId: String,
    orderStatus: OrderStatus,
    orderEvent: String,
    payerOrderId: String = "",
    notifyJson: String = ""
): Job = CoroutineScope(Dispatchers.IO).launch {
    try {
        orderTradeDao(context).let { orderTradeDao ->
            val orderTrade = orderTradeDao.getTrade(orderId)
            // An unknown orderId is silently ignored; no trade row is inserted.
            if (orderTrade != null) {
                orderTrade.orderStatus = orderStatus.name
                // Events accumulate as a semicolon-joined history, e.g. "A" becomes "A;DELIVERED",
                // and an empty field becomes ";DELIVERED".
                orderTrade.orderEvent += ";$orderEvent"
                // Empty arguments mean "keep the stored value", which is why the defaults are
                // empty strings; non-empty values are stored only after toSecretContent.
                if (notifyJson.isNotEmpty()) orderTrade.notifyJson = notifyJson.toSecretContent()
                if (payerOrderId.isNotEmpty()) orderTrade.payerOrderId = payerOrderId.toSecretContent()
                orderTradeDao.update(orderTrade)
            }
        }
    } catch (e: Throwable) {
        if (DEBUG_MODE) e.printStackTrace()
    }
}


/**
 * 完成订单状态更新
 */
fun paySuccessUpdateOrderStatus(
    context: Context,
    orderId: String,
    notifyJson: String,
): Job = updateTradeDao(context, orderId, OrderStatus.DELIVERED, "DELIVERED", notifyJson = notifyJson)

/**
 * 插入订单信息
 */
fun insertOrder(context: Context, order: Order){
    CoroutineScope(Dispatchers.IO).launch {
        sdkDatabase(context).orderDao().insert(order)
    }
}

/**
 * 插入商品信息
 */
fun insertProduct(context: Context, product: Product){
    CoroutineScope(Dispatchers.IO).launch {
        sdkDatabase(context).productDao().insert(product)
    }
}
