/*
 * Passes only request id, status and an optional bundle to the base event and adds no fields of
 * its own.
 */
package com.bravebex.networking.services.events

import android.os.Bundle

import com.bravebex.networking.events.SocialBaseEvent

class SocialUpdateUserDecksResultEvent @JvmOverloads constructor(
        requestId: Int,
        status: Int,
        bundle: Bundle? = null
) : SocialBaseEvent(requestId, status, bundle)
