/*
 * Event object that hands a mutable hash set of deck models to receivers.
 */
package com.bravebex.flat.events.sources

import com.bravebex.networking.services.models.DeckModel

class UpdateReferredDecksEvent(
    val referredDecks: HashSet<DeckModel>
)
