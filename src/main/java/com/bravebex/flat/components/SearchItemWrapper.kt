/*
 * Wraps one of several search result models (resource, profile, source, deck or source domain) in
 * a single Parcelable that exposes one common id. Each model setter records in type which kind was
 * last given a non-null value, and getModelId reads only the model that type names. Parcelling
 * writes type and then the models in a fixed order, and the Parcel constructor reads them back in
 * that same order.
 */
package com.bravebex.flat.components

import android.os.Parcel
import android.os.Parcelable
import com.bravebex.evry.model.data.remote.data.v2.SourceDomainData
import com.bravebex.flat.models.SelectableDeckModel
import com.bravebex.flat.models.SelectableSourceModel
import com.bravebex.networking.model.ProfileItem
import com.bravebex.networking.pulse.services.data.IModelWithId
import com.bravebex.networking.pulse.services.data.ResourceModel

class SearchItemWrapper : Parcelable, IModelWithId {
    /**
     * Only the model setters and the Parcel constructor change this, and it stays TYPE_EMPTY until
     * a non-null model is assigned.
     */
    var type: Short = TYPE_EMPTY
        private set

    var resource: ResourceModel? = null
        set(value) {
            field = value
            // Assigning null leaves type unchanged; if several models are set, the last non-null
            // assignment decides type and the earlier models stay stored.
            if (value != null) {
                type = TYPE_RESOURCE
            }
        }

    var profile: ProfileItem? = null
        set(value) {
            field = value
            if (value != null) {
                type = TYPE_PROFILE
            }
        }

    var source: SelectableSourceModel? = null
        set(value) {
            field = value
            if (value != null) {
                type = TYPE_SOURCE
            }
        }

    var deck: SelectableDeckModel? = null
        set(value) {
            field = value
            if (value != null) {
                type = TYPE_DECK
            }
        }

    var sourceDomain: SourceDomainData? = null
        set(value) {
            field = value
            if (value != null) {
                type = TYPE_SOURCE_DOMAIN
            }
        }

    constructor()
    constructor(parcel: Parcel) : this() {
        // The setters below reassign type, so the type of the last non-null model read replaces
        // this value; for example, a parcel holding a deck ends with TYPE_DECK.
        type = parcel.readInt().toShort()
        resource = parcel.readParcelable(ResourceModel::class.java.classLoader)
        profile = parcel.readParcelable(ProfileItem::class.java.classLoader)
        source = parcel.readParcelable(SelectableSourceModel::class.java.classLoader)
        deck = parcel.readParcelable(SelectableDeckModel::class.java.classLoader)
    }

    /**
     * Parcel values are positional, so this write order must match the reads in the Parcel
     * constructor.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(type.toInt())
        parcel.writeParcelable(resource, flags)
        parcel.writeParcelable(profile, flags)
        parcel.writeParcelable(source, flags)
        parcel.writeParcelable(deck, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun getModelId(): String {
        // A null model, a missing nested info object or an unknown type all fall through to the
        // elvis below, so a TYPE_DECK wrapper whose deck is null returns "".
        return when(type) {
            TYPE_EMPTY -> ""
            TYPE_RESOURCE -> resource?.modelId
            TYPE_PROFILE -> profile?.modelId
            TYPE_SOURCE -> source?.sourceInfo?.id
            TYPE_DECK -> deck?.deckInfo?.id
            TYPE_SOURCE_DOMAIN -> sourceDomain?.id
            else -> null
        } ?: ""
    }

    companion object {
        const val TYPE_EMPTY: Short = 0
        const val TYPE_RESOURCE: Short = 1
        const val TYPE_PROFILE: Short = 2
        const val TYPE_SOURCE: Short = 3
        const val TYPE_DECK: Short = 4
        const val TYPE_SOURCE_DOMAIN: Short = 5

        @JvmField val CREATOR = object : Parcelable.Creator<SearchItemWrapper> {
            override fun createFromParcel(parcel: Parcel): SearchItemWrapper {
                return SearchItemWrapper(parcel)
            }

            override fun newArray(size: Int): Array<SearchItemWrapper?> {
                return arrayOfNulls(size)
            }
        }
    }
}
