/*
 * Reports the result of adding a deck. Request id, status and the optional bundle go to the base
 * event, and the deck may be null.
 */
package com.bravebex.networking.services.events

import android.os.Bundle

import com.bravebex.networking.events.SocialBaseEvent
import com.bravebex.networking.model.UserDeckModel

class SocialAddDeckResultEvent @JvmOverloads constructor(
        requestId: Int,
        status: Int,
        bundle: Bundle? = null,
        val deck: UserDeckModel? = null
) : SocialBaseEvent(requestId, status, bundle)
