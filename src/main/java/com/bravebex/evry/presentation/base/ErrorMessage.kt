package com.bravebex.evry.presentation.base

/**
 * Error body of a failed API response, read by ErrorHandler; code is e.g. "auth/no-token".
 */
data class ErrorMessage(
        val code: String? = null,
        val message: String? = null
)
