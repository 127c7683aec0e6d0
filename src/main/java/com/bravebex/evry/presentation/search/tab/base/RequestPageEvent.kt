/*
 * Identifies one page request, and its text form is the deduplication key.
 */
package com.bravebex.evry.presentation.search.tab.base

data class RequestPageEvent(
    val query: String,
    val page: Int,
    val hasError: Boolean = false
)
