package com.bravebex.networking.pulse.services.events

import com.bravebex.networking.pulse.services.data.ReadabilitySkiplist

/**
 * skiplist is null when the backend could not be read.
 */
class ReadabilitySkiplistResponseEvent(val requestId: Int, val status: Int, val skiplist: ReadabilitySkiplist?)
