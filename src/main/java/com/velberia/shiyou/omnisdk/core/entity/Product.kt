/*
 * Room entity and Parcelable describing what a game asked to buy: the product and its price, plus
 * the role and order references.
 */
package com.velberia.shiyou.omnisdk.core.entity

import android.os.Parcelable
import androidx.room.Entity
import androidx.room.PrimaryKey
import kotlinx.parcelize.Parcelize

/**
 * Purchase details for one order, stored in the `product` table (MIGRATION_4_5) and handed to the
 * pay screen as a Parcelable. id keys the row by the CP order number; orderId is the column that
 * ProductDao and OrderDao read, empty until an order is known.
 */
@Parcelize
@Entity(tableName = "product")
data class Product(
    val skuType: SkuType,
    val productId: String,
    val productName: String,
    val productDesc: String,
    val productPrice: Double,
    val payAmount: Double,
    val currency: String,
    val serverId: String,
    val roleId: String,
    val gameTradeNo: String,
    val gameCallbackUrl: String,
    val extJson: String,
    val zoneId: String?,
    val roleName: String?,
    val roleLevel: String?,
    val roleVipLevel: String?,
) : Parcelable {
    /**
     * id and orderId sit outside the constructor, so equals, copy and the generated parcel code
     * leave them out. A copy restored from a parcel has id back at gameTradeNo and orderId empty.
     */
    @PrimaryKey
    var id: String = gameTradeNo

    var orderId: String = ""
}
