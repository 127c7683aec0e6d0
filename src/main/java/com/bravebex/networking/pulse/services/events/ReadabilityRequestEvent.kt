/*
 * Asks for the readable form of the page at url.
 */
package com.bravebex.networking.pulse.services.events

class ReadabilityRequestEvent(val requestId: Int, val url: String)
