package com.bravebex.networking.services.network

/**
 * A request handler that HostService registers on the event bus while the service runs.
 */
interface IHostedHandler {

    /**
     * True to receive the sticky events posted before the handler was registered.
     */
    fun requireRegisterSticky(): Boolean

    /**
     * Called after the handler is unregistered, when the service stops.
     */
    fun dispose() {
    }
}
