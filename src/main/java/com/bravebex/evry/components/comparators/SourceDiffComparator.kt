package com.bravebex.evry.components.comparators

import com.bravebex.networking.services.models.sources.SourceModel

class SourceDiffComparator : BaseDiffComparator<SourceModel>() {
    /**
     * Sources with the same id are the same item.
     */
    override fun compareItems(oldItem: SourceModel, newItem: SourceModel): Boolean = oldItem.id == newItem.id
}
