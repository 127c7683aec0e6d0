package com.bravebex.evry.presentation.search.tab.people

import com.bravebex.evry.components.comparators.BaseDiffComparator
import com.bravebex.evry.model.data.local.entity.UserV2

class PeopleComparator : BaseDiffComparator<UserV2>() {
    /**
     * Results with the same id are the same item; full equality decides whether it is rebound.
     */
    override fun compareItems(oldItem: UserV2, newItem: UserV2): Boolean = oldItem.id == newItem.id
}
