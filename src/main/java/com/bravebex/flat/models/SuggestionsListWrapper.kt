/*
 * Wraps a list of suggestions in one value object.
 */
package com.bravebex.flat.models

data class SuggestionsListWrapper(val items: List<SuggestionModel>)
