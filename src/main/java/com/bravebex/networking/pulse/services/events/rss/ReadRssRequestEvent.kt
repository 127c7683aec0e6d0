/*
 * Asks to read the feed at rssUrl, carrying a request id and a priority that is zero unless given.
 */
package com.bravebex.networking.pulse.services.events.rss

import com.bravebex.infrastructure.concurrent.Prioritized
import com.bravebex.infrastructure.events.IRequestEvent

class ReadRssRequestEvent(
    override val requestId: Int,
    val rssUrl: String,
    override val priority: Int = 0
) : Prioritized, IRequestEvent
