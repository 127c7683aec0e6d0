/*
 * Pairs a SourceModel with a mutable selection flag and lets the pair travel through a Parcel.
 * writeToParcel writes the source first and then the flag as a single byte, and the Parcel
 * constructor reads them back in that same order, so the two methods must change together.
 */
package com.bravebex.flat.models

import android.os.Parcel
import android.os.Parcelable

import com.bravebex.networking.services.models.sources.SourceModel

class SelectableSourceModel: Parcelable {
    val sourceInfo: SourceModel
    var selected: Boolean = false

    constructor(sourceInfo: SourceModel, selected: Boolean) {
        this.sourceInfo = sourceInfo
        this.selected = selected
    }

    constructor(sourceInfo: SourceModel) {
        this.sourceInfo = sourceInfo
    }

    constructor(parcel: Parcel) {
        // Throws a NullPointerException if the parcel holds a null source.
        this.sourceInfo = parcel.readParcelable(SourceModel::class.java.classLoader)!!
        // Any nonzero byte reads back as selected, matching the 1 or 0 that writeToParcel writes.
        this.selected = parcel.readByte() != 0.toByte()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(sourceInfo, flags)
        parcel.writeByte(if (selected) 1.toByte() else 0.toByte())
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField val CREATOR = object : Parcelable.Creator<SelectableSourceModel> {
            override fun createFromParcel(parcel: Parcel): SelectableSourceModel = SelectableSourceModel(parcel)

            override fun newArray(size: Int): Array<SelectableSourceModel?> = arrayOfNulls(size)
        }
    }
}
