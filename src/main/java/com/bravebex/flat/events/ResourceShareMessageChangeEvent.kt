/*
 * Carries a resource, a message string and an Int index, addressed to a fragment by the tag it
 * passes to FragmentEvent.
 */
package com.bravebex.flat.events

import com.bravebex.networking.pulse.services.data.ResourceModel

class ResourceShareMessageChangeEvent(fragmentTag: Int,
                                      val item: ResourceModel,
                                      val message: String,
                                      val index: Int) : FragmentEvent(fragmentTag)
