/*
 * Gives the view a suggestion lookup backed by the interactor, and records each committed URL in
 * history.
 */
package com.bravebex.flat.components.suggestions

import com.bravebex.evry.model.interactors.SuggestionsInteractor
import com.bravebex.flat.models.SuggestionModel
import com.bravebex.main.SimpleMvpPresenter
import javax.inject.Inject

class SuggestionsPresenter @Inject constructor(
    private val suggestionsInteractor: SuggestionsInteractor
) : SimpleMvpPresenter<SuggestionsView>() {

    override fun attachView(v: SuggestionsView) {
        super.attachView(v)
        // blockingGet waits for the interactor's result. The adapter calls this from the Filter's
        // background thread, not from the UI thread.
        this.view?.setSuggestionsProvider { query ->
            suggestionsInteractor.getSuggestions(query).blockingGet()
        }
    }

    fun onUrlCommited(item: SuggestionModel) {
        // Fire and forget: both the success and the error are ignored.
        suggestionsInteractor.updateHistory(item).subscribe({}, {})
    }
}
