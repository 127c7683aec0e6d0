/*
 * Identifies search rows by their model id.
 */
package com.bravebex.evry.components.comparators

import com.bravebex.flat.components.SearchItemWrapper

class SearchItemComparator : BaseDiffComparator<SearchItemWrapper>() {
    override fun compareItems(oldItem: SearchItemWrapper, newItem: SearchItemWrapper): Boolean {
        // An empty modelId never matches, so such rows always count as different.
        return oldItem.modelId == newItem.modelId
            && oldItem.modelId.isNotEmpty()
    }
}
