package com.bravebex.networking.services.models.sources

import android.os.Parcel
import android.os.Parcelable

/**
 * The user's own feed: a backend source (id "feed") whose route gives the feed's resources.
 */
class FeedSourceModel : BravebexSourceModel {

    @Suppress("unused")
    constructor(parcel: Parcel) : super(parcel)

    constructor(id: String, name: String) : super(id, name)

    override val type: String
        get() = TYPE_FEED

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<SourceModel> = object : Parcelable.Creator<SourceModel> {
            override fun createFromParcel(inParcel: Parcel): SourceModel {
                // skip the type tag written by SourceModel.writeToParcel
                inParcel.readString()
                return FeedSourceModel(inParcel)
            }

            override fun newArray(size: Int): Array<SourceModel?> {
                return arrayOfNulls(size)
            }
        }
    }
}
