package com.bravebex.networking.services.models.sources

import android.os.Parcel
import android.os.Parcelable

/**
 * A source of a type this app does not know; it carries only the base fields.
 */
class UnspecifiedSourceModel : SourceModel {

    @Suppress("unused")
    constructor(parcel: Parcel) : this(parcel.readString(), parcel.readString()) {
        readFromParcel(parcel)
    }

    constructor(id: String, name: String) : super(id, name)

    override val type: String
        get() = TYPE_UNSPECIFIED

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<SourceModel> = object : Parcelable.Creator<SourceModel> {
            override fun createFromParcel(inParcel: Parcel): SourceModel {
                // skip the type tag written by SourceModel.writeToParcel
                inParcel.readString()
                return UnspecifiedSourceModel(inParcel)
            }

            override fun newArray(size: Int): Array<SourceModel?> {
                return arrayOfNulls(size)
            }
        }
    }
}
