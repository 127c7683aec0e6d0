/*
 * View contract for an about screen that shows one resource, then updates its connected profiles
 * along with a separate total count.
 */
package com.bravebex.flat.views

import com.bravebex.main.BaseMvpView
import com.bravebex.networking.model.ProfileItem
import com.bravebex.networking.pulse.services.data.ResourceModel

interface AboutView : BaseMvpView {
    fun setResource(item: ResourceModel)
    fun updateResource(connections: List<ProfileItem>, connectionsCount: Int)
}
