/*
 * Adds to FlatBaseView a call that shows one resource's video details at a page.
 */
package com.bravebex.flat.views

import com.bravebex.networking.pulse.services.data.ResourceModel

interface PlayerActivityView : FlatBaseView {
    fun showVideoDetails(item: ResourceModel, page: Int)
}
