/*
 * Pairs a suggestion's display text with its URL.
 */
package com.bravebex.flat.models

data class SuggestionModel (
        val text: String,
        val url: String
)
