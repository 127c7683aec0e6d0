package com.bravebex.networking.pulse.services.events

import com.bravebex.networking.pulse.services.data.ReadabilityDataModel

/**
 * status is the HTTP status of the readability call; data carries the parsed page.
 */
class ReadabilityResponseEvent(val requestId: Int, val url: String, val status: Int, val data: ReadabilityDataModel)
