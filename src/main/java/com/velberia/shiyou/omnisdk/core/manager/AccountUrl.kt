/*
 * Holds the account service endpoint strings as an immutable record that can be passed through a
 * Parcel. `writeToParcel` and `CREATOR` must agree on field order.
 */
package com.velberia.shiyou.omnisdk.core.manager

import android.os.Parcel
import android.os.Parcelable

data class AccountUrl(
    val deviceUniqueId: String,
    val deviceBoundState: String,
    val emailAccountReg: String,
    val emailAccountLogin: String,
    val channelAccountLogin: String,
    val getVerificationCode: String,
    val checkVerificationCode: String,
    val resetPassword: String,
    val bindEmailAccount: String,
    val bindThirdPartyAccount: String,
    val logout: String,
    val deleteAccount: String,
    val cancelDeleteAccount: String
): Parcelable {
    /**
     * Builds an instance with only the channel login and logout endpoints set. All eleven other
     * fields become empty strings, not null.
     */
    constructor(channelAccountLoginUrl: String, accountLogoutUrl: String) : this("", "", "", "", channelAccountLoginUrl, "", "", "", "", "", accountLogoutUrl, "", "")

    /**
     * Returning 0 means the parcel carries no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order here defines the wire layout. Adding, removing or reordering a field needs
     * the same change in `createFromParcel`.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(deviceUniqueId)
        out.writeString(deviceBoundState)
        out.writeString(emailAccountReg)
        out.writeString(emailAccountLogin)
        out.writeString(channelAccountLogin)
        out.writeString(getVerificationCode)
        out.writeString(checkVerificationCode)
        out.writeString(resetPassword)
        out.writeString(bindEmailAccount)
        out.writeString(bindThirdPartyAccount)
        out.writeString(logout)
        out.writeString(deleteAccount)
        out.writeString(cancelDeleteAccount)
    }

    /**
     * Naming the companion `CREATOR` gives the class the static `CREATOR` field that Parcelable
     * lookup expects.
     */
    companion object CREATOR : Parcelable.Creator<AccountUrl> {
        override fun createFromParcel(parcel: Parcel): AccountUrl {
            // Reads the strings back in write order. `!!` throws if the parcel holds a null
            // string.
            return AccountUrl(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<AccountUrl?> {
            return arrayOfNulls(size)
        }
    }
}
