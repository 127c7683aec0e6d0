/*
 * Holds a feed filter: a sort mode, a list of reaction tags, and a default sort mode to reset to.
 * It is Parcelable. The parcel constructor reads sortBy, defaultSortBy and reactions in the same
 * order writeToParcel writes them. equals ignores defaultSortBy and the order of reactions.
 * hashCode hashes reactions as a set so that the order does not affect it.
 */
package com.bravebex.flat.models

import android.os.Parcel
import android.os.Parcelable

class FilterModel : Parcelable {

    companion object {

        const val MOST_RECENT = 0
        const val MOST_REACTIONS = 1
        const val MOST_VIEWED = 2

        private val sortingMap = mapOf(
                MOST_RECENT to "-created",
                MOST_VIEWED to "-viewCount",
                MOST_REACTIONS to "-reactionCount"
        )

        /**
         * Maps a sort constant to its sort string. An unknown value falls back to the MOST_RECENT
         * string, so 7 gives "-created".
         */
        fun getSortingValue(sortBy: Int) = sortingMap[sortBy] ?: sortingMap[MOST_RECENT]!!


        @JvmField
        val CREATOR: Parcelable.Creator<FilterModel> = object : Parcelable.Creator<FilterModel> {
            override fun createFromParcel(source: Parcel): FilterModel = FilterModel(source)
            override fun newArray(size: Int): Array<FilterModel?> = arrayOfNulls(size)
        }
    }

    var defaultSortBy = MOST_REACTIONS
    /**
     * Starts equal to defaultSortBy, so a new filter sorts by MOST_REACTIONS and isDefault holds
     * until something changes.
     */
    var sortBy = defaultSortBy
    var reactions: ArrayList<String> = arrayListOf()

    constructor()

    constructor(source: Parcel) : this() {
        sortBy = source.readInt()
        defaultSortBy = source.readInt()
        source.readStringList(reactions)
    }

    fun isDefault() = sortBy == defaultSortBy && reactions.isEmpty()

    fun setDefault() {
        sortBy = defaultSortBy
        reactions = arrayListOf()
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(sortBy)
        writeInt(defaultSortBy)
        writeStringList(reactions)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != javaClass) return false

        other as FilterModel

        if (sortBy != other.sortBy) return false
        if (reactions.size != other.reactions.size) return false
        // Sizes must match and each reaction must be found in the other list, so [a, b] equals [b,
        // a].
        return reactions.all { reaction -> other.reactions.contains(reaction) }
    }

    override fun hashCode(): Int {
        var result = sortBy
        result = 31 * result + reactions.toSet().hashCode()
        return result
    }

    fun getEmotionFilterString(delimiter: String = ","): String {
        return reactions.joinToString(delimiter)
    }

    /**
     * Copies the reactions into a new list, so changing the copy's list leaves this filter's list
     * unchanged.
     */
    fun copy() = FilterModel().apply {
        sortBy = this@FilterModel.sortBy
        defaultSortBy = this@FilterModel.defaultSortBy
        reactions = ArrayList(this@FilterModel.reactions)
    }
}
