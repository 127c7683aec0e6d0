package com.bravebex.networking.services.events

/**
 * bravebexToken and code may be null; errorMessage is null when omitted.
 */
class AddingProviderResponseEvent(
        val status: Int,
        val bravebexToken: String?,
        val code: String?,
        val errorMessage: String? = null
)
