/*
 * Answers a find-RSS request with the original request object, a status code and the text sources
 * found for its URL.
 */
package com.bravebex.networking.pulse.services.events.rss

import com.bravebex.infrastructure.events.IResponseEvent
import com.bravebex.networking.services.models.sources.TextSourceModel

class FindRssResponse(
    override val request: FindRssRequest,
    override val status: Int,
    val sources: List<TextSourceModel>
) : IResponseEvent<FindRssRequest>
