/*
 * Extends DeckModel with a deck type and an enabled flag, and keeps both through parcelling, JSON
 * export and equality. writeToParcel appends type and enabled after the superclass fields. The
 * parcel constructor reads them back in that same order after super(parcel).
 */
package com.bravebex.networking.model

import android.os.Parcel
import android.os.Parcelable
import com.bravebex.networking.services.models.DeckModel
import com.google.gson.JsonObject

class UserDeckModel : DeckModel {

    var type: String = DECK_TYPE_CUSTOM

    var enabled: Boolean = false

    constructor(parcel: Parcel) : super(parcel) {
        type = parcel.readString()!!
        enabled = parcel.readByte() == 1.toByte()
    }

    constructor(deckModel: DeckModel, type: String, enabled: Boolean) : super(deckModel) {
        this.type = type
        this.enabled = enabled
    }

    /**
     * A deck built from an id and a type starts disabled.
     */
    constructor(id: String, type: String) : super(id) {
        this.type = type
    }

    /**
     * True only for a user_default deck whose sources lookup for "feed" is not null.
     */
    fun isFeedDeck() = type == DECK_TYPE_USER_DEFAULT && sources["feed"] != null

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeString(type)
        // The flag is written as a byte, 1 for enabled and 0 otherwise, which the parcel
        // constructor reads back by comparing with 1.
        dest.writeByte(if (enabled) 1 else 0)
    }

    fun toUserDeckJson(): JsonObject {
        val obj = JsonObject()
        obj.addProperty("_id", id)
        obj.addProperty("type", type)
        // enabled is sent under the JSON key "show", and only _id and type go with it.
        obj.addProperty("show", enabled)
        return obj
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is UserDeckModel) return false
        if (!super.equals(other)) return false

        if (type != other.type) return false
        if (enabled != other.enabled) return false

        return true
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        // Folds type and enabled into the superclass hash, so that equal decks share a hash code.
        result = 31 * result + type.hashCode()
        result = 31 * result + enabled.hashCode()
        return result
    }

    override fun describeContents() = 0

    companion object {

        const val DECK_TYPE_CUSTOM = "custom"
        const val DECK_TYPE_USER_DEFAULT = "user_default"

        @JvmField
        val CREATOR = object : Parcelable.Creator<UserDeckModel> {

            override fun createFromParcel(parcel: Parcel) = UserDeckModel(parcel)

            override fun newArray(size: Int) = arrayOfNulls<UserDeckModel>(size)
        }
    }
}
