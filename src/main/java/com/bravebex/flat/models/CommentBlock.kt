/*
 * Holds a mutable offset and size pair as a Parcelable, written and read as two ints in the same
 * order, with CREATOR rebuilding it through the Parcel constructor; neither value is
 * range-checked.
 */
package com.bravebex.flat.models

import android.os.Parcel
import android.os.Parcelable

class CommentBlock(
    var offset: Int,
    var size: Int
) : Parcelable {
    /**
     * Order must match writeToParcel: offset first, then size.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(offset)
        parcel.writeInt(size)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<CommentBlock> {
            override fun createFromParcel(parcel: Parcel): CommentBlock {
                return CommentBlock(parcel)
            }

            override fun newArray(size: Int): Array<CommentBlock?> {
                return arrayOfNulls(size)
            }
        }
    }
}
