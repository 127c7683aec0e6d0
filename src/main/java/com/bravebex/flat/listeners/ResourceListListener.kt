/*
 * Callbacks for list row actions on a ResourceModel: open, provider, remove, report and save.
 */
package com.bravebex.flat.listeners

import com.bravebex.networking.pulse.services.data.ResourceModel

interface ResourceListListener {
    fun onResourceClick(item: ResourceModel)

    fun onProviderClick(item: ResourceModel)

    fun onRemoveClick(item: ResourceModel)

    fun onReportClick(item: ResourceModel)

    fun onSaveClick(item: ResourceModel)
}
