/*
 * Loads one source domain by id and pushes its source list to the view. It also adds a chosen
 * source as a single-source deck. Loading starts in onFirstViewAttach, which Moxy calls once per
 * presenter, so a recreated fragment gets the stored list replayed instead of a new fetch.
 */
package com.bravebex.evry.presentation.quick_add_deck

import com.arellomobile.mvp.InjectViewState
import com.bravebex.evry.model.interactors.SourceDomainInteractor
import com.bravebex.evry.presentation.base.BaseMoxyPresenter
import com.bravebex.evry.presentation.base.ErrorHandler
import com.bravebex.flat.interactors.MyDecksInteractor
import com.bravebex.networking.services.models.sources.SourceModel

@InjectViewState
class QuickAddDeckSourceDomainSourcesPresenter(
        private val sourceDomainId: String,
        private val sourceDomainInteractor: SourceDomainInteractor,
        private val myDecksInteractor: MyDecksInteractor,
        errorHandler: ErrorHandler
) : BaseMoxyPresenter<QuickAddDeckSourceDomainSourcesView>(errorHandler) {

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        myDecksInteractor.subscribe()
        loadSourceDomain(sourceDomainId)
    }

    fun loadSourceDomain(id: String) {
        // Only a success handler is passed to compositeSubscribe. The domain's sources list, not
        // the domain itself, is what reaches the view state.
        sourceDomainInteractor.getById(id).compositeSubscribe(
                {
                    viewState.showSources(it.sources)
                }
        )
    }

    fun selectSource(source: SourceModel) {
        // The call goes straight to the interactor. The fragment handles navigation itself right
        // after calling this.
        myDecksInteractor.addSingleSourceDeck(source)
    }

}
