/*
 * Callbacks for clicks on a resource, or on its provider, in a grid.
 */
package com.bravebex.flat.listeners

import com.bravebex.networking.pulse.services.data.ResourceModel

interface ResourceGridListener {
    fun onResourceClick(item: ResourceModel)

    fun onProviderClick(item: ResourceModel)
}
