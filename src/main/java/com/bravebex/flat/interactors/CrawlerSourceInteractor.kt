/*
 * Loads the resources of a crawler source through ResourcesRepository and reports them to
 * SourceInteractor's callback as a success or error response. The CrawlerInteractor is built
 * lazily from the service binder, initialised along with this interactor and disposed with it.
 * Every repository subscription is kept in a CompositeDisposable, so dispose() cancels loads that
 * have not finished yet.
 */
package com.bravebex.flat.interactors

import com.bravebex.evry.model.data.repositories.ResourcesRepository
import com.bravebex.flat.models.SourceResourceList
import com.bravebex.infrastructure.events.IEventBus
import com.bravebex.networking.pulse.services.CrawlerInteractor
import com.bravebex.networking.pulse.services.ICrawlerServiceBinder
import com.bravebex.networking.pulse.services.data.ResourceModel
import com.bravebex.networking.services.models.sources.CrawlerSourceModel
import com.bravebex.networking.services.models.sources.SourceModel
import com.bravebex.storage.IUiCache

import io.reactivex.disposables.CompositeDisposable

import javax.inject.Inject

class CrawlerSourceInteractor @Inject constructor(
        eventBus: IEventBus,
        cache: IUiCache,
        crawlerServiceBinder: ICrawlerServiceBinder,
        private val resourceRepository: ResourcesRepository
) : SourceInteractor(eventBus, cache) {
    /**
     * Created on first use, which here is initialize() or dispose().
     */
    private val crawlerInteractor by lazy { CrawlerInteractor(crawlerServiceBinder) }

    private val disposables = CompositeDisposable()

    override fun initialize() {
        super.initialize()

        crawlerInteractor.initialize()
    }

    override fun dispose() {
        // Subscriptions are cleared first, so no load callback can run after the crawler
        // interactor has been torn down.
        disposables.clear()
        crawlerInteractor.dispose()
        super.dispose()
    }

    override fun loadSource(
            source: SourceModel,
            pageIndex: Int,
            bypassCache: Boolean,
            withPriority: Int
    ) {
        // Only CrawlerSourceModel and its subclasses are accepted; any other SourceModel throws
        // before a load starts.
        if(source !is CrawlerSourceModel)
            throw IllegalArgumentException(
                    "expected CrawlerSourceModel or its successor, " +
                            "but ${source.javaClass} received")

        val disposable = resourceRepository.loadResources(source)
                .subscribe({ resourcesList: List<ResourceModel> ->
                    val sourceList = SourceResourceList(source, resourcesList)
                    invokeCallback(SuccessSourceResponse(sourceList))
                }, {
                    // A failed load still reports the source, with an empty list, so the caller
                    // can tell which source failed.
                    val sourceList = SourceResourceList(source, emptyList())
                    invokeCallback(ErrorSourceResponse(list = sourceList))
                })

        disposables.add(disposable)
    }

    companion object {
        const val TAG = "CrawlerSourceInteractor"
    }
}
