/*
 * Carries an edited deck to save, tagged with its request identity.
 */
package com.bravebex.networking.pulse.services.events.pulse

import com.bravebex.networking.model.UserDeckModel

class EditDeckRequestEvent(
    val requestIdentity: Int,
    val deck: UserDeckModel
)
