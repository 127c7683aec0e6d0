/*
 * Answers a read-RSS request with the original request, a status code and the items read, which
 * default to an empty list.
 */
package com.bravebex.networking.pulse.services.events.rss

import com.bravebex.infrastructure.events.IResponseEvent
import com.bravebex.networking.pulse.services.data.ResourceModel

class ReadRssResponseEvent(
    override val request: ReadRssRequestEvent,
    override val status: Int,
    val items: List<ResourceModel> = emptyList()
) : IResponseEvent<ReadRssRequestEvent> {
    /**
     * Starts null and, being a var, can be set after construction.
     */
    var exception: Exception? = null
}
