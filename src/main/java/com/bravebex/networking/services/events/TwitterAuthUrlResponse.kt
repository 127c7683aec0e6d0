/*
 * Carries the Twitter authorization URL and request token, both empty by default, along with the
 * request id and status.
 */
package com.bravebex.networking.services.events

import com.bravebex.networking.events.SocialBaseEvent

class TwitterAuthUrlResponse(requestId: Int,
                             status: Int,
                             val authUrl: String = "",
                             val requestToken: String = "") : SocialBaseEvent(requestId, status)
