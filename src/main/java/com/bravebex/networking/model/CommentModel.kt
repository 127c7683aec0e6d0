/*
 * Holds one comment: its author profile, message text, emotion, creation time and position. It is
 * Parcelable so it can be passed between Android components. The parcel constructor reads the
 * fields back in exactly the order writeToParcel writes them, so the two must change together.
 */
package com.bravebex.networking.model

import android.os.Parcel
import android.os.Parcelable

class CommentModel @JvmOverloads constructor(
    profileItem: ProfileItem, message: String, emotion: String,
    created: Long = 0, position: Long = 0
) : Parcelable {

    var profileItem: ProfileItem = profileItem
        private set
    var message: String = message
        private set
    var emotion: String = emotion
        private set
    var created: Long = created
        private set
    /**
     * Unlike the other fields, position has a public setter and can change after construction.
     */
    var position: Long = position

    /**
     * Each !! throws a NullPointerException if the parcel holds null for the profile, message or
     * emotion.
     */
    constructor(parcel: Parcel) : this(
        parcel.readParcelable(ProfileItem::class.java.classLoader)!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readLong(),
        parcel.readLong()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(profileItem, flags)
        dest.writeString(message)
        dest.writeString(emotion)
        dest.writeLong(created)
        dest.writeLong(position)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CommentModel> = object : Parcelable.Creator<CommentModel> {
            override fun createFromParcel(parcel: Parcel): CommentModel {
                return CommentModel(parcel)
            }

            override fun newArray(size: Int): Array<CommentModel?> {
                return arrayOfNulls(size)
            }
        }
    }
}
