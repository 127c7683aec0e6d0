/*
 * Carries a deck to add, tagged with its request identity.
 */
package com.bravebex.networking.pulse.services.events.pulse

import com.bravebex.networking.model.UserDeckModel

class AddDeckRequestEvent(
    val requestIdentity: Int,
    val deck: UserDeckModel
)
