/*
 * Request event carrying its request id and a permanent key that may be null.
 */
package com.bravebex.fulldiveauth.events

import com.bravebex.infrastructure.events.IRequestEvent

data class BravebexAuthRequestEvent(override val requestId: Int, val permanentKey: String?): IRequestEvent
