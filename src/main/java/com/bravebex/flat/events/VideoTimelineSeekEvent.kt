/*
 * Same shape as the timeline change class: a resource plus a Long position.
 */
package com.bravebex.flat.events

import com.bravebex.networking.pulse.services.data.ResourceModel

class VideoTimelineSeekEvent(val item: ResourceModel, val timePosition: Long)
