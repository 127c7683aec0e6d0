package com.bravebex.flat.utils.diffUtils

import com.bravebex.evry.components.comparators.BaseDiffComparator
import com.bravebex.networking.pulse.services.data.ResourceModel

/**
 * Resources with the same modelId are the same item; full equality decides whether it is rebound.
 */
class ResourceDiffCallback : BaseDiffComparator<ResourceModel>() {
    override fun compareItems(oldItem: ResourceModel, newItem: ResourceModel): Boolean = oldItem.modelId == newItem.modelId
}
