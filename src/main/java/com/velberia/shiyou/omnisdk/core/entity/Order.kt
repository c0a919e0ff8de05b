/*
 * Stores an order as a Room row in order_table keyed by orderId. It can also travel in an Android
 * Parcel, which writes and reads its three strings in one fixed order.
 */
package com.velberia.shiyou.omnisdk.core.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey

@Entity(tableName = "order_table")
data class Order(
    @PrimaryKey val orderId: String, val gameTradeNo: String, val extJson: String
) : Parcelable {
    @Ignore
    constructor(parcel: Parcel) : this(
        parcel.readString().toString(), parcel.readString().toString(), parcel.readString().toString()
    ) {}

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeString(orderId)
            writeString(gameTradeNo)
            writeString(extJson)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The Parcelable framework finds this object by the name CREATOR. newArray returns a
     * null-filled array for the framework to fill.
     */
    companion object CREATOR : Parcelable.Creator<Order> {
        override fun createFromParcel(parcel: Parcel): Order {
            return Order(parcel)
        }

        override fun newArray(size: Int): Array<Order?> {
            return arrayOfNulls(size)
        }
    }
}
