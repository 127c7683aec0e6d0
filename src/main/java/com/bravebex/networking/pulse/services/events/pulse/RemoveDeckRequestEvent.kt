/*
 * Asks to remove the deck with the given id, tagged by request identity.
 */
package com.bravebex.networking.pulse.services.events.pulse

class RemoveDeckRequestEvent(
    val requestIdentity: Int,
    val deckId: String
)
