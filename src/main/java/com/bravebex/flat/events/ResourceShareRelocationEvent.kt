/*
 * Pairs a resource with a fragment tag and adds no other fields beyond that.
 */
package com.bravebex.flat.events

import com.bravebex.networking.pulse.services.data.ResourceModel

class ResourceShareRelocationEvent(fragmentTag: Int,
                                   val item: ResourceModel) : FragmentEvent(fragmentTag)
