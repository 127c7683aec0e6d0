package com.bravebex.evry.presentation.search.tab.text

import com.bravebex.evry.components.comparators.BaseDiffComparator
import com.bravebex.evry.model.data.remote.data.result.TextSearchResult

class TextComparator : BaseDiffComparator<TextSearchResult>() {
    /**
     * Results with the same link are the same item; full equality decides whether it is rebound.
     */
    override fun compareItems(oldItem: TextSearchResult, newItem: TextSearchResult): Boolean = oldItem.link == newItem.link
}
