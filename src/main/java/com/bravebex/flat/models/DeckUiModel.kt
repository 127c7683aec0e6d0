/*
 * Wraps a user deck together with the resource lists loaded for its sources and presents them as
 * one merged item list. addList drops the cached merge, and reading items rebuilds it lazily:
 * resources from text sources come first, newest first, followed by the rest in the order their
 * lists were added. total and page summarize the added lists, and state is a loading flag that
 * callers set. Only the deck and state go into a Parcel, so a restored instance starts with no
 * lists.
 */
package com.bravebex.flat.models

import android.os.Parcel
import android.os.Parcelable
import com.bravebex.networking.model.UserDeckModel
import com.bravebex.networking.pulse.services.data.ResourceModel
import com.bravebex.networking.services.models.DeckModel
import com.bravebex.networking.services.models.sources.TextSourceModel

class DeckUiModel(val deck: UserDeckModel) : Parcelable {

    companion object {
        const val STATE_IDLE = 0
        const val STATE_NEED_TO_RELOAD = 1
        const val STATE_LOADED = 2
        const val STATE_FAILED = 3

        @JvmField
        val CREATOR = object : Parcelable.Creator<DeckUiModel> {
            override fun createFromParcel(parcel: Parcel): DeckUiModel {
                return DeckUiModel(parcel)
            }

            override fun newArray(size: Int): Array<DeckUiModel?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * The set keeps insertion order, which decides the order of non-text resources in the merged
     * list.
     */
    private val sourceResources = mutableSetOf<SourceResourceList>()
    /**
     * Cache of the merged list; when it is empty, the next read of items rebuilds it.
     */
    private val currentSortedItems = mutableListOf<ResourceModel>()

    // Newest first: negated creation date, falling back to the created time when unset
    private val textSourceSorting: (ResourceModel) -> Long
        get() = { resource: ResourceModel ->
            val publishDate = resource.creationDate
                    .takeIf { it > 0L }
                    ?: resource.created

            -publishDate
        }

    var state: Int = STATE_IDLE

    val items: List<ResourceModel>
        get() = sortedItems

    val total: Int
        get() = sumTotal

    val page: Int
        get() = lastPage

    /**
     * Returns a copy, so callers cannot change the set through it.
     */
    val lists: List<SourceResourceList>
        get() = sourceResources.toList()

    constructor(parcel: Parcel) : this(
            parcel.readParcelable(DeckModel::class.java.classLoader)) {
        state = parcel.readInt()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(deck, flags)
        parcel.writeInt(state)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * A list already in the set is ignored and leaves the cache intact. A new list is added and
     * clears the cache, so the next read of items includes it.
     */
    fun addList(list: SourceResourceList) {
        if (!sourceResources.contains(list)) {
            if (list.source is TextSourceModel) {
                list.items.sortedBy(textSourceSorting)
            }
            sourceResources.add(list)
            currentSortedItems.clear()
        }
    }

    fun addLists(lists: List<SourceResourceList>) {
        lists.forEach { addList(it) }
    }

    /**
     * Forces the next read of items to rebuild the merge, so changes made inside lists that were
     * already added show up.
     */
    fun resetSortedResources() {
        currentSortedItems.clear()
    }

    /**
     * Returns the model to STATE_IDLE and drops every list together with the cache.
     */
    fun clearLists() {
        state = STATE_IDLE
        sourceResources.clear()
        currentSortedItems.clear()
    }

    private val sortedItems: List<ResourceModel>
        get() {
            // An empty cache triggers a rebuild; if every list is empty as well, the rebuild runs
            // again on each read.
            if (currentSortedItems.isEmpty()) {
                val textSourcesResources = mutableListOf<ResourceModel>()

                for (item in sourceResources) {
                    if (item.source is TextSourceModel) {
                        textSourcesResources.addAll(item.items)
                    } else {
                        currentSortedItems.addAll(item.items)
                    }
                }

                // Example: creationDate values of 500 and 300 give keys -500 and -300, so the 500
                // item comes first, and an item whose creationDate is 0 uses its created time
                // instead. The sorted text resources are inserted at index 0, ahead of all others.
                currentSortedItems.addAll(0, textSourcesResources.sortedBy(textSourceSorting))
            }
            return currentSortedItems
        }

    private val sumTotal: Int
        get() {
            // Only lists on page 1 count, so later pages of the same source do not add their total
            // again; for example, two first-page lists with totals 10 and 4 give 14.
            return sourceResources
                    .filter { it.page == 1 }
                    .sumBy { it.total }
        }

    private val lastPage: Int
        get() {
            // Highest page among the added lists, or 1 when there are none.
            return sourceResources
                    .maxByOrNull { it.page }
                    ?.page
                    ?: 1
        }
}
