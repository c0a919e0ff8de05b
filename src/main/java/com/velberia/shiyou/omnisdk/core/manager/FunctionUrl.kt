/*
 * Holds five string values and lets them travel between Android components as a Parcelable.
 */
package com.velberia.shiyou.omnisdk.core.manager

import android.os.Parcel
import android.os.Parcelable

data class FunctionUrl(
    val channelParams: String,
    val crash: String,
    val dataSwitch: String,
    val rewardedAd: String,
    val verifyAdImpression: String
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The field order here must match the read order in createFromParcel; reordering one side
     * silently swaps values between fields.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(this.channelParams)
        out.writeString(this.crash)
        out.writeString(this.dataSwitch)
        out.writeString(this.rewardedAd)
        out.writeString(this.verifyAdImpression)
    }

    class Creator : Parcelable.Creator<FunctionUrl> {
        /**
         * Each readString()!! throws NullPointerException if the parcel holds null for that slot,
         * so every field must have been written non-null.
         */
        override fun createFromParcel(parcel: Parcel): FunctionUrl {
            return FunctionUrl(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<FunctionUrl?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FunctionUrl> = Creator()
    }
}
