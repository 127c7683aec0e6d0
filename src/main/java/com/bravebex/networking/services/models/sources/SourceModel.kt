/*
 * Holds the fields that every kind of source shares, along with the Parcel and JSON layout that
 * subclasses extend. writeToParcel writes the type tag first so that CREATOR can choose the
 * concrete class. That class's Parcel constructor reads id and name, then calls readFromParcel for
 * the remaining fields, and subclass fields come after these. Equality and hashing depend only on
 * the runtime class and the id.
 */
package com.bravebex.networking.services.models.sources

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.JsonObject

abstract class SourceModel(val id: String, val name: String) : Parcelable {

    var url = ""
    var image = ""
    var description = ""
    var notSafe: Boolean = false

    abstract val type: String

    /**
     * Reading starts at url because the type tag, id and name have already been read before this
     * is called.
     */
    protected open fun readFromParcel(parcel: Parcel) {
        url = parcel.readString()
        image = parcel.readString()
        description = parcel.readString()
        notSafe = parcel.readByte() > 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The type tag must come first, because every creator reads it before any other value.
        parcel.writeString(type)
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeString(url)
        parcel.writeString(image)
        parcel.writeString(description)
        parcel.writeByte((if (notSafe) 1 else 0).toByte())
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Two sources are equal when they have the same class and the same id, whatever their
        // other fields hold; hashCode uses only the id so that it stays consistent with this.
        if (javaClass != other?.javaClass) return false

        other as SourceModel

        if (id != other.id) return false

        return true
    }

    override fun hashCode(): Int {
        return id.hashCode()
    }

    companion object {

        const val TYPE_UNSPECIFIED = "unspecified"
        const val TYPE_FEED = "feed"
        const val TYPE_RSS = "rss"
        const val TYPE_WEB_CRAWLER = "crawler"
        const val TYPE_BRAVEBEX = "bravebex"

        @JvmField
        val CREATOR: Parcelable.Creator<SourceModel> = object : Parcelable.Creator<SourceModel> {

            override fun createFromParcel(inParcel: Parcel): SourceModel {
                val type = inParcel.readString()
                // A null or unknown tag falls through to the branch that throws
                // IllegalArgumentException.
                return when (type) {
                    TYPE_FEED -> FeedSourceModel(inParcel)
                    TYPE_RSS -> TextSourceModel(inParcel)
                    TYPE_WEB_CRAWLER -> CrawlerSourceModel(inParcel)
                    TYPE_BRAVEBEX -> BravebexSourceModel(inParcel)
                    TYPE_UNSPECIFIED -> UnspecifiedSourceModel(inParcel)
                    else -> throw IllegalArgumentException("unknown type of source $type")
                }
            }

            override fun newArray(size: Int): Array<SourceModel?> {
                return arrayOfNulls(size)
            }
        }
    }

    open fun toJson(): JsonObject{
        val result = JsonObject()
        result.addProperty("type", type)
        result.addProperty("title", name)
        result.addProperty("description", description)
        result.addProperty("url", url)
        result.addProperty("notSafe", notSafe)
        // The iconUrl key is left out entirely when image is empty.
        if (image.isNotEmpty()) {
            result.addProperty("iconUrl", image)
        }
        return result
    }
}
