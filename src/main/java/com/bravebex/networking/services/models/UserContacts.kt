/*
 * Carries one user's id together with their phone numbers and email addresses as string lists, and
 * passes them through a Parcel. The read order matches the write order: userId, then phones, then
 * emails.
 */
package com.bravebex.networking.services.models

import android.os.Parcel
import android.os.Parcelable

class UserContacts(val userId: String) : Parcelable {
    var phones: List<String> = emptyList()
    var emails: List<String> = emptyList()

    constructor(parcel: Parcel) : this(
            parcel.readString()!!) {
        // A null list read from the parcel becomes an empty list, so phones and emails are never
        // null after reading.
        phones = parcel.createStringArrayList() ?: emptyList()
        emails = parcel.createStringArrayList() ?: emptyList()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.apply {
            writeString(userId)
            writeStringList(phones)
            writeStringList(emails)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UserContacts> = object : Parcelable.Creator<UserContacts> {
            override fun createFromParcel(parcel: Parcel): UserContacts {
                return UserContacts(parcel)
            }

            override fun newArray(size: Int): Array<UserContacts?> {
                return arrayOfNulls(size)
            }
        }
    }
}
