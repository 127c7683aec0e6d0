/*
 * Response event that pairs the original request with a status, a session id, a nullable permanent
 * key and an errorMessage that defaults to null.
 */
package com.bravebex.fulldiveauth.events

import com.bravebex.infrastructure.events.IResponseEvent

data class BravebexAuthResponseEvent(override val request: BravebexAuthRequestEvent, override val status: Int, val sessionId: String, val permanentKey: String?, val errorMessage: String? = null): IResponseEvent<BravebexAuthRequestEvent>
