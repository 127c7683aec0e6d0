/*
 * Contract that lets the presenter hand the view a function mapping a query to a list of
 * suggestions.
 */
package com.bravebex.flat.components.suggestions

import com.bravebex.flat.models.SuggestionModel
import com.bravebex.main.BaseMvpView

interface SuggestionsView : BaseMvpView {
    fun setSuggestionsProvider(suggestionsProvider: (String) -> List<SuggestionModel>)
}
