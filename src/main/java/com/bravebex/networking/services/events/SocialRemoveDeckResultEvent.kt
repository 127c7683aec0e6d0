/*
 * Reports the removal of the deck named by deckId. Unlike the other parameters, deckId has no
 * default and comes before the optional bundle.
 */
package com.bravebex.networking.services.events

import android.os.Bundle

import com.bravebex.networking.events.SocialBaseEvent

class SocialRemoveDeckResultEvent @JvmOverloads constructor(
        requestId: Int,
        status: Int,
        val deckId: String,
        bundle: Bundle? = null
) : SocialBaseEvent(requestId, status, bundle)
