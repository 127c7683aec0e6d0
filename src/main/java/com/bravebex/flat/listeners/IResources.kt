/*
 * Callback that receives a list of loaded ResourceModel items, or a failure.
 */
package com.bravebex.flat.listeners

import com.bravebex.networking.pulse.services.data.ResourceModel

interface IResources {
    fun onLoad(items: List<ResourceModel>)

    fun onFail()
}
