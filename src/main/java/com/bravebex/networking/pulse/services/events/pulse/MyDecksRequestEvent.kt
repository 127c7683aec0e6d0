package com.bravebex.networking.pulse.services.events.pulse

/**
 * Asks for the signed-in user's decks.
 */
class MyDecksRequestEvent(
    val requestIdentity: Int
)
