package com.bravebex.networking.services

import com.bravebex.infrastructure.security.ISecurityContext

/**
 * The app's own session, which every guest holds and other providers are attached to; grants no user
 * credentials, so a user without a linked provider counts as anonymous.
 */
class BravebexSecurityContext : ISecurityContext {

    override fun hasCredential(id: String?): Boolean = false
}
