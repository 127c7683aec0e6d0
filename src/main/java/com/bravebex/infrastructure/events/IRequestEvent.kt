package com.bravebex.infrastructure.events

/**
 * A request posted on the bus; the handler's IResponseEvent carries the request back, so the
 * poster matches answers by requestId.
 */
interface IRequestEvent {
    val requestId: Int
}
