/*
 * Pairs a resource with a Long time position on its timeline.
 */
package com.bravebex.flat.events

import com.bravebex.networking.pulse.services.data.ResourceModel

class VideoTimelineChangedEvent(val item: ResourceModel, val timePosition: Long)
