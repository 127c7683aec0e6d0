/*
 * Request carrying the Facebook access token to exchange for a session.
 */
package com.bravebex.authentication.facebook.handlers

import com.bravebex.infrastructure.events.IRequestEvent

data class LoginFacebookRequestEvent(override val requestId: Int, val token: String) : IRequestEvent
