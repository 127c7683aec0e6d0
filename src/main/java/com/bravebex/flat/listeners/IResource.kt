/*
 * Callback that receives one loaded ResourceModel, or a failure.
 */
package com.bravebex.flat.listeners

import com.bravebex.networking.pulse.services.data.ResourceModel

interface IResource {
    fun onLoad(item: ResourceModel)

    fun onFail()
}
