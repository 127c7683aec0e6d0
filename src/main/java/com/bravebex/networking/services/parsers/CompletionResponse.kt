/*
 * Carries the outcome flag, session token and code of a completion call.
 */
package com.bravebex.networking.services.parsers

data class CompletionResponse(val success: Boolean = false, val bravebexToken: String? = null, val code: String = "")
