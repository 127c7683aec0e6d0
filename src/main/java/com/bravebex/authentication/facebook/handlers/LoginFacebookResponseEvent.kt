package com.bravebex.authentication.facebook.handlers

import com.bravebex.infrastructure.events.IResponseEvent

/**
 * bravebexToken holds session_token on SUCCESS and is null otherwise.
 */
data class LoginFacebookResponseEvent(override val request: LoginFacebookRequestEvent,
                                      override val status: Int,
                                      val bravebexToken: String?) : IResponseEvent<LoginFacebookRequestEvent>
