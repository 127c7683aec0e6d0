/*
 * Wraps a UserDeckModel with a removed flag and makes the pair Parcelable, so it can travel
 * between Android components in an Intent or Bundle. The parcel constructor reads the deck first
 * and the flag second, which is the order writeToParcel writes them. CREATOR rebuilds instances
 * through that constructor.
 */
package com.bravebex.flat.models

import android.os.Parcel
import android.os.Parcelable

import com.bravebex.networking.model.UserDeckModel

class EditableUserDeckModel(val userDeckInfo: UserDeckModel) : Parcelable {

    var removed: Boolean = false

    constructor(parcel: Parcel) : this(parcel.readParcelable<UserDeckModel>(UserDeckModel::class.java.classLoader)) {
        // Any nonzero byte reads as true; writeToParcel only ever writes 1 or 0.
        removed = parcel.readByte() != 0.toByte()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(userDeckInfo, flags)
        parcel.writeByte(if (removed) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<EditableUserDeckModel> = object : Parcelable.Creator<EditableUserDeckModel> {
            override fun createFromParcel(parcel: Parcel): EditableUserDeckModel {
                return EditableUserDeckModel(parcel)
            }

            override fun newArray(size: Int): Array<EditableUserDeckModel?> {
                return arrayOfNulls(size)
            }
        }
    }
}
