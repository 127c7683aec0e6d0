/*
 * Holds paging counters for PaginationItemsHolder (the total item count, the page being requested
 * and the last page loaded) and makes them Parcelable so they can be kept in a Bundle; clear sets
 * all three back to zero.
 */
package com.bravebex.tools

import android.os.Parcel
import android.os.Parcelable

data class PaginationDataModel (
    var total: Int = 0,
    var pageIndex: Int = 0,
    var lastLoadedPage: Int = 0
) : Parcelable {

    /**
     * Reads the three ints in the same order writeToParcel writes them, so changing one order
     * without the other would mix up the fields.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(total)
        parcel.writeInt(pageIndex)
        parcel.writeInt(lastLoadedPage)
    }

    fun clear() {
        total = 0
        pageIndex = 0
        lastLoadedPage = 0
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PaginationDataModel> {
        override fun createFromParcel(parcel: Parcel): PaginationDataModel {
            return PaginationDataModel(parcel)
        }

        override fun newArray(size: Int): Array<PaginationDataModel?> {
            return arrayOfNulls(size)
        }
    }
}
