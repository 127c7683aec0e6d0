/*
 * Stores the authentication state that an AuthenticatedEvent delivers, so that subclasses running
 * work through AsyncThreadHandler can read the token and profile when they build requests.
 */
package com.bravebex.networking.services

import com.bravebex.infrastructure.security.ISecurityContext
import com.bravebex.networking.events.AuthenticatedEvent
import com.bravebex.networking.model.ProfileItem
import com.bravebex.networking.services.network.AsyncThreadHandler
import com.bravebex.networking.services.network.IHostedHandler
import java.util.concurrent.ExecutorService

abstract class AuthorizedApiBaseHandler protected constructor(threadExecutor: ExecutorService) : AsyncThreadHandler(threadExecutor),
    IHostedHandler {

    override var token: String? = null
        set(value) {
            field = value
        }

    var profile: ProfileItem? = null
        set(value) {
            field = value
        }
    private var securityContexts: List<ISecurityContext>? = null

    /**
     * Every call overwrites all three fields with the event's values, so nothing from an earlier
     * event is kept.
     */
    fun onEvent(event: AuthenticatedEvent) {
        token = event.bravebexToken
        securityContexts = event.securityContexts
        profile = event.profile
    }

    override fun requireRegisterSticky(): Boolean {
        return true
    }
}
