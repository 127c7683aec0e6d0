/*
 * Asks for the list of domains excluded from readability.
 */
package com.bravebex.networking.pulse.services.events

class ReadabilitySkiplistRequestEvent(val requestId: Int)
