package com.bravebex.evry.presentation.search.tab.images

import com.bravebex.evry.components.comparators.BaseDiffComparator
import com.bravebex.evry.model.data.remote.data.result.ImageSearchResult

class ImageComparator : BaseDiffComparator<ImageSearchResult>() {
    /**
     * Results with the same link are the same item; full equality decides whether it is rebound.
     */
    override fun compareItems(oldItem: ImageSearchResult, newItem: ImageSearchResult): Boolean = oldItem.link == newItem.link
}
