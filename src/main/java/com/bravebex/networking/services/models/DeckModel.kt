/*
 * Holds a deck's editable fields and moves them between components as a Parcelable. Sources are
 * kept in a map keyed by source id. writeToParcel flattens that map to a list, and the Parcel
 * constructor rebuilds it from each SourceModel's own id, so both must keep the same field order.
 * The copy constructor gives the new deck its own collections. toDeckJson turns the deck into a
 * JSON body that carries ids only. equals and hashCode use the same fields and compare the profile
 * only by uid.
 */
package com.bravebex.networking.services.models

import android.os.Parcel
import android.os.Parcelable
import com.bravebex.networking.model.ProfileItem
import com.bravebex.networking.services.models.sources.SourceModel
import com.google.gson.JsonArray
import com.google.gson.JsonObject

/**
 * The class is open, so subclasses can override toDeckJson.
 */
open class DeckModel(var id: String = "") : Parcelable {

    var title = ""
    var description = ""
    /**
     * Only the keys of this map reach toDeckJson, and only the values are written to a Parcel.
     */
    var sources = hashMapOf<String, SourceModel>()
    var referencesCount = 0
    var categoryName = ""
    var referredDecks = arrayListOf<String>()
    var profile = ProfileItem()
    var public = false
    var approvalStatus = STATUS_APPROVE_IDLE
    var layout = GRID_LAYOUT

    /**
     * Reads fields in exactly the order writeToParcel writes them. Each !! throws a
     * NullPointerException if a string slot held null.
     */
    constructor(parcel: Parcel) : this(parcel.readString()!!) {
        title = parcel.readString()!!
        description = parcel.readString()!!
        val list = arrayListOf<SourceModel>()
        parcel.readTypedList(list, SourceModel.CREATOR)
        // Each source is stored under its own id, so if two sources share an id, the later one
        // replaces the earlier.
        list.forEach { sources[it.id] = it }
        referencesCount = parcel.readInt()
        categoryName = parcel.readString()!!
        // Fills the referredDecks list already held by this deck, rather than assigning a new
        // list.
        parcel.readStringList(referredDecks)
        // If the parcel held a null profile, the default ProfileItem is kept.
        parcel.readParcelable<ProfileItem>(ProfileItem::class.java.classLoader)?.let { profile = it }
        public = parcel.readByte() == 1.toByte()
        layout = parcel.readString()!!
        approvalStatus = parcel.readString()!!
    }

    /**
     * The sources map and referredDecks list are new containers, so adding or removing entries in
     * the copy leaves the original alone. The SourceModel entries and the profile object are still
     * shared with the original.
     */
    constructor(deckModel: DeckModel) : this(deckModel.id) {
        title = deckModel.title
        description = deckModel.description
        sources = HashMap(deckModel.sources)
        referencesCount = deckModel.referencesCount
        categoryName = deckModel.categoryName
        referredDecks = ArrayList(deckModel.referredDecks)
        profile = deckModel.profile
        public = deckModel.public
        layout = deckModel.layout
        approvalStatus = deckModel.approvalStatus
    }

    companion object {
        const val GRID_LAYOUT = "grid"
        const val LIST_LAYOUT = "list"

        const val STATUS_APPROVE_IDLE = "idle"
        const val STATUS_APPROVE_PENDING = "pending"
        const val STATUS_APPROVE_APPROVED = "approved"
        const val STATUS_APPROVE_REJECTED = "rejected"

        @JvmField
        val CREATOR: Parcelable.Creator<DeckModel> = object : Parcelable.Creator<DeckModel> {
            override fun createFromParcel(parcel: Parcel): DeckModel {
                return DeckModel(parcel)
            }

            override fun newArray(size: Int): Array<DeckModel?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.apply {
            writeString(id)
            writeString(title)
            writeString(description)
            // Map keys are not written. They are rebuilt from each SourceModel's id when the deck
            // is read back.
            writeTypedList(sources.values.toList())
            writeInt(referencesCount)
            writeString(categoryName)
            writeStringList(referredDecks)
            writeParcelable(profile, flags)
            writeByte(if (public) 1.toByte() else 0.toByte())
            writeString(layout)
            writeString(approvalStatus)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Builds the JSON from title, category, source ids, referred deck ids, public and layout. The
     * category is left out only when it is not required and empty. For example, with
     * categoryRequired false and an empty name there is no "category" key, but with
     * categoryRequired true the output has "category":"". Source ids follow HashMap iteration
     * order, which is not defined.
     */
    open fun toDeckJson(categoryRequired: Boolean = false): JsonObject {
        val json = JsonObject()
        json.addProperty("title", title)

        if (!categoryRequired && categoryName.isEmpty()) {
            //NOP
        } else {
            json.addProperty("category", categoryName)
        }
        val sourcesArray = JsonArray()
        for (sourceId in sources.keys) {
            sourcesArray.add(sourceId)
        }
        json.add("sources", sourcesArray)

        val referredDecksArray = JsonArray()
        for (referredId in referredDecks) {
            referredDecksArray.add(referredId)
        }
        json.add("referredDecks", referredDecksArray)

        json.addProperty("public", public)
        json.addProperty("layout", layout)

        return json
    }

    /**
     * Two decks with different ProfileItem objects but the same uid count as equal. The sources
     * comparison relies on SourceModel.equals.
     */
    override fun equals(other: Any?): Boolean {
        return when {
            this === other -> true
            other !is DeckModel -> false
            id != other.id -> false
            title != other.title -> false
            description != other.description -> false
            sources != other.sources -> false
            referencesCount != other.referencesCount -> false
            categoryName != other.categoryName -> false
            referredDecks != other.referredDecks -> false
            profile.uid != other.profile.uid -> false
            public != other.public -> false
            approvalStatus != other.approvalStatus -> false
            layout != other.layout -> false
            else -> true
        }
    }

    /**
     * Mixes the same fields as equals, including only profile.uid, so equal decks always hash
     * alike. Each step multiplies the running result by 31 before adding the next field.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + title.hashCode()
        result = 31 * result + description.hashCode()
        result = 31 * result + sources.hashCode()
        result = 31 * result + referencesCount
        result = 31 * result + categoryName.hashCode()
        result = 31 * result + referredDecks.hashCode()
        result = 31 * result + profile.uid.hashCode()
        result = 31 * result + public.hashCode()
        result = 31 * result + approvalStatus.hashCode()
        result = 31 * result + layout.hashCode()
        return result
    }
}
