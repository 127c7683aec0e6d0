package com.bravebex.infrastructure.security

/**
 * One authentication provider of the user; it tells which credentials (permissions) it grants.
 */
interface ISecurityContext {
    fun hasCredential(id: String?): Boolean
}
