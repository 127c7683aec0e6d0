/*
 * Loads a source domain by id through the interactor, wraps each of its sources in a
 * SelectableSourceModel and shows them, with each selection flag taken from hasSource. A click
 * adds or removes that source, recomputes its flag and asks the view to redraw only its position.
 * The sources list is lateinit, so reading it in updateSources or onSourceClick before the first
 * successful load throws. Subscriptions are held in a CompositeDisposable that onDestroy disposes.
 */
package com.bravebex.flat.presenters

import com.bravebex.evry.model.interactors.SourceDomainInteractor
import com.bravebex.flat.models.SelectableSourceModel
import com.bravebex.flat.views.SourceDomainSourcesView
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

class SourceDomainSourcesPresenter @Inject constructor(private val interactor: SourceDomainInteractor) :
    SelectableSourcesContentPresenter<SourceDomainSourcesView>() {
    private val disposables: CompositeDisposable

    private lateinit var sources: List<SelectableSourceModel>

    init {
        disposables = CompositeDisposable()
    }

    override fun updateSources() {
        for (source in sources) {
            updateSelection(source)
        }

        view?.setSources(sources)
    }

    override fun onDestroy() {
        disposables.dispose()

        super.onDestroy()
    }

    fun loadSourceDomain(id: String) {
        // Progress shows on subscribe, and doFinally hides it after either success or error. The
        // map step stores the wrapped list as a side effect, so the success callback can mark each
        // entry and push the list to the view.
        disposables.add(interactor.getById(id)
            .doOnSubscribe { view?.showProgress() }
            .doFinally { view?.hideProgress() }
            .map { sourceDomain ->
                val sources = ArrayList<SelectableSourceModel>()
                for (source in sourceDomain.sources) {
                    sources.add(SelectableSourceModel(source))
                }
                this.sources = sources
            }
            .subscribe(
                { updateSources() },
                { view?.showError() })
        )
    }

    fun onSourceClick(source: SelectableSourceModel) {
        if (!source.selected) {
            if (!addSource(source.sourceInfo)) {
                view?.showLimitError()
            }
        } else {
            removeSource(source.sourceInfo)
        }


        updateSelection(source)

        view?.updateSource(sources.indexOf(source))
    }

    private fun updateSelection(selectableSource: SelectableSourceModel) {
        selectableSource.selected = hasSource(selectableSource.sourceInfo)
    }
}
