package com.bravebex.networking.pulse.services.events

/**
 * Asks for a payload of the given type to be sent to the backend inbox.
 */
class InboxRequestEvent(val requestId: Int, val type: String, val data: Any)
