/*
 * Holds one page of resources fetched for a source, with a total count and a failure flag.
 * Equality and hashing use only source and page, so lists that differ just in items, total or
 * failed compare equal. total defaults to the initial item count and replaceItems does not update
 * it.
 */
package com.bravebex.flat.models

import com.bravebex.infrastructure.FdLog
import com.bravebex.networking.pulse.services.data.ResourceModel
import com.bravebex.networking.services.models.sources.FeedSourceModel
import com.bravebex.networking.services.models.sources.SourceModel

data class SourceResourceList (
    val source: SourceModel,
    var items: List<ResourceModel>,
    val page: Int = 1,
    val total: Int = items.size,
    val failed: Boolean = false) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as SourceResourceList

        if (source != other.source) return false
        if (page != other.page) return false

        return true
    }

    override fun hashCode(): Int {
        return source.hashCode() + page.hashCode()
    }

    /**
     * Only feed sources accept new items; for any other source the call just logs and leaves items
     * unchanged.
     */
    fun replaceItems(newItems: MutableList<ResourceModel>) {
        if (source is FeedSourceModel) {
            items = newItems
        } else {
            FdLog.d("You can't replace items if the source type isn't a feed")
        }
    }
}
