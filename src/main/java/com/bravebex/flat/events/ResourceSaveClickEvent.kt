/*
 * Carries a resource plus the fragment tag inherited from FragmentEvent.
 */
package com.bravebex.flat.events

import com.bravebex.networking.pulse.services.data.ResourceModel

class ResourceSaveClickEvent(fragmentTag: Int, val item: ResourceModel) : FragmentEvent(fragmentTag)
