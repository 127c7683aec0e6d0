/*
 * Pairs a deck with a set of referred decks and parcels both. The deck is written as a Parcelable
 * and the set as a typed list, which the Parcel constructor reads back with DeckModel.CREATOR in
 * the same order.
 */
package com.bravebex.flat.models

import android.os.Parcel
import android.os.Parcelable
import com.bravebex.networking.services.models.DeckModel

class EditableDeckModel(val deckInfo: DeckModel) : Parcelable {

    /**
     * As a HashSet it holds no duplicates (by DeckModel equality) and keeps no particular order.
     */
    var referredDecks = HashSet<DeckModel>()

    constructor(parcel: Parcel) : this(
            parcel.readParcelable(DeckModel::class.java.classLoader)) {
        val list = mutableListOf<DeckModel>()
        parcel.readTypedList(list, DeckModel.CREATOR)
        referredDecks = HashSet(list)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(deckInfo, flags)
        // The list follows the set's iteration order, so its order carries no meaning once read
        // back.
        parcel.writeTypedList(referredDecks.toList())
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<EditableDeckModel> {
            override fun createFromParcel(parcel: Parcel): EditableDeckModel {
                return EditableDeckModel(parcel)
            }

            override fun newArray(size: Int): Array<EditableDeckModel?> {
                return arrayOfNulls(size)
            }
        }
    }
}
