/*
 * Pairs a DeckModel with a selected flag and makes the pair Parcelable. The parcel constructor
 * reads the deck and then the flag, which is the order writeToParcel writes them, and CREATOR
 * rebuilds instances through it. copy returns a new wrapper with the same flag, but both wrappers
 * share the same DeckModel instance.
 */
package com.bravebex.flat.models

import android.os.Parcel
import android.os.Parcelable

import com.bravebex.networking.services.models.DeckModel

class SelectableDeckModel(val deckInfo: DeckModel) : Parcelable {

    var selected: Boolean = false

    constructor(deckInfo: DeckModel, selected: Boolean) : this(deckInfo) {
        this.selected = selected
    }

    constructor(parcel: Parcel) : this(parcel.readParcelable<DeckModel>(DeckModel::class.java.classLoader)) {
        // Any nonzero byte reads as selected; writeToParcel only writes 1 or 0.
        selected = parcel.readByte() != 0.toByte()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(deckInfo, flags)
        parcel.writeByte(if (selected) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    fun copy() = SelectableDeckModel(deckInfo, selected)

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<SelectableDeckModel> = object : Parcelable.Creator<SelectableDeckModel> {
            override fun createFromParcel(parcel: Parcel): SelectableDeckModel {
                return SelectableDeckModel(parcel)
            }

            override fun newArray(size: Int): Array<SelectableDeckModel?> {
                return arrayOfNulls(size)
            }
        }
    }
}
