/*
 * Carries three string values as a Parcelable, so they can be put into an Intent or Bundle.
 */
package com.velberia.shiyou.omnisdk.core.manager

import android.os.Parcel
import android.os.Parcelable

data class PayUrl(
    val order: String,
    val channelPayNotify: String,
    val saveChannelOrderId: String
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes order, channelPayNotify and saveChannelOrderId in that sequence, and createFromParcel
     * reads them back in the same sequence.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(this.order)
        out.writeString(this.channelPayNotify)
        out.writeString(this.saveChannelOrderId)
    }

    class Creator : Parcelable.Creator<PayUrl> {
        override fun createFromParcel(parcel: Parcel): PayUrl {
            return PayUrl(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<PayUrl?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PayUrl> = Creator()
    }
}
