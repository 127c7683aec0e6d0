/*
 * Carries a resource to open and a page number that is zero when omitted.
 */
package com.bravebex.flat.events

import com.bravebex.networking.pulse.services.data.ResourceModel

class OpenFlatPlayerEvent(val item: ResourceModel,
                          val page: Int = 0)
