/*
 * Asks to find RSS sources for a URL; its priority is zero unless the caller passes one.
 */
package com.bravebex.networking.pulse.services.events.rss

import com.bravebex.infrastructure.concurrent.Prioritized
import com.bravebex.infrastructure.events.IRequestEvent

class FindRssRequest(
    override val requestId: Int,
    val url: String,
    override val priority: Int = 0
) : Prioritized, IRequestEvent
