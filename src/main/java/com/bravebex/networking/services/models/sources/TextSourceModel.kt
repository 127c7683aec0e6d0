/*
 * Describes a source that is read from an RSS address, adding rssUrl to the shared source fields.
 * In the Parcel, rssUrl is written after the base fields and read back last, and toJson adds it to
 * the base JSON.
 */
package com.bravebex.networking.services.models.sources

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.JsonObject

class TextSourceModel : SourceModel {

    var rssUrl: String = ""

    @Suppress("unused")
    constructor(parcel: Parcel) : this(parcel.readString(), parcel.readString()) {
        readFromParcel(parcel)
    }

    constructor(id: String, name: String) : super(id, name)

    override fun readFromParcel(parcel: Parcel) {
        super.readFromParcel(parcel)
        rssUrl = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeString(rssUrl)
    }

    override fun toJson(): JsonObject {
        val result = super.toJson()
        // The rssUrl key is always written, even when its value is empty.
        result.addProperty("rssUrl", rssUrl)
        return result
    }

    override val type: String
        get() = TYPE_RSS

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<SourceModel> = object : Parcelable.Creator<SourceModel> {
            override fun createFromParcel(inParcel: Parcel): SourceModel {
                // skip the type tag written by SourceModel.writeToParcel
                inParcel.readString()
                return TextSourceModel(inParcel)
            }

            override fun newArray(size: Int): Array<SourceModel?> {
                return arrayOfNulls(size)
            }
        }
    }
}
