/*
 * Asks in one request to store one list of decks and remove another.
 */
package com.bravebex.networking.pulse.services.events.pulse

import com.bravebex.networking.model.UserDeckModel

class UpdateDecksListRequestEvent(
    val requestIdentity: Int,
    val decks: List<UserDeckModel>,
    val decksToRemove: List<UserDeckModel>
)
