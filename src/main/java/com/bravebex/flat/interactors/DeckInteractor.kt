/*
 * Loads the sources of a user deck by splitting them by model class among four per-type source
 * interactors, then merges their asynchronous responses into one listener. initialize subscribes
 * to every per-type interactor. Their success and error responses bump shared counters, which are
 * compared with the size of pendingSources. loadDeck resets those counters and the pending list
 * before dispatching. Each success updates resources and posts a partial load on the UI thread
 * until the counts reach the number of pending sources, when finishLoading reports completion or
 * error.
 */
package com.bravebex.flat.interactors

import android.support.annotation.UiThread
import com.bravebex.evry.model.data.repositories.ResourcesRepository
import com.bravebex.evry.model.interactors.ResourcesInteractor
import com.bravebex.flat.models.SourceResourceList
import com.bravebex.infrastructure.concurrent.IUiRoutines
import com.bravebex.infrastructure.events.IEventBus
import com.bravebex.interactors.base.Interactor
import com.bravebex.networking.model.UserDeckModel
import com.bravebex.networking.pulse.services.ICrawlerServiceBinder
import com.bravebex.networking.pulse.services.data.ResourceModel
import com.bravebex.networking.services.models.sources.CrawlerSourceModel
import com.bravebex.networking.services.models.sources.FeedSourceModel
import com.bravebex.networking.services.models.sources.BravebexSourceModel
import com.bravebex.networking.services.models.sources.SourceModel
import com.bravebex.networking.services.models.sources.TextSourceModel
import com.bravebex.storage.IUiCache
import java.util.LinkedList
import javax.inject.Inject
import kotlin.reflect.KClass

class DeckInteractor
@Inject
constructor(
    cache: IUiCache,
    crawlerServiceBinder: ICrawlerServiceBinder,
    eventBus: IEventBus,
    resourcesRepository: ResourcesRepository,
    private val resourcesV2Interactor: ResourcesV2Interactor,
    private val resourcesInteractor: ResourcesInteractor,
    private val uiRoutines: IUiRoutines
) : Interactor {

    companion object {
        const val TAG = "DeckInteractor"
    }

    // Callbacks are posted through uiRoutines; onPartiallyLoaded may fire several times before
    // onCompletelyLoaded or onError ends a request.
    interface DeckLoadingListener {
        @UiThread
        fun onPartiallyLoaded(sources: SourceResourceList)

        @UiThread
        fun onCompletelyLoaded()

        @UiThread
        fun onError()
    }

    // Routing table from source model class to the interactor that loads it; loadDeck and
    // removeDeckSources walk it in declaration order, matching with isInstance.
    private val interactorsByType = mapOf<KClass<out SourceModel>, SourceInteractor>(
        Pair(TextSourceModel::class, RssSourceInteractor(eventBus, cache)),
        Pair(CrawlerSourceModel::class, CrawlerSourceInteractor(eventBus, cache, crawlerServiceBinder, resourcesRepository)),
        Pair(FeedSourceModel::class, FeedInteractor(eventBus, cache)),
        Pair(BravebexSourceModel::class, BravebexSourceInteractor(eventBus, cache))
    )
    // Sources of the current request; its size is the number of responses allResponsesReceived
    // waits for.
    private val pendingSources = ArrayList<SourceModel>()
    private var listener: DeckLoadingListener? = null
    // Per-request counters zeroed by resetRequest; a deck of three sources completes after, for
    // example, two successes and one error.
    private var successCount = 0
    private var errorCount = 0


    override fun initialize() {
        interactorsByType.values.forEach {
            it.initialize()
            // Responses that are neither success nor error fall through the when and are ignored.
            it.subscribe { response ->
                when {
                    response is SourceInteractor.SuccessSourceResponse -> {
                        successCount++
                        resourcesV2Interactor.addUpdatedResources(response.list.items.filter { it.type == 0 })
                        response.list.items.forEach { updateResource(it) }
                        // On the last expected response finishLoading takes over, so the final
                        // batch and the completion are posted together.
                        if (allResponsesReceived()) {
                            finishLoading(response.list)
                        } else {
                            uiRoutines.execute {
                                listener?.onPartiallyLoaded(response.list)
                            }
                        }
                    }
                    response is SourceInteractor.ErrorSourceResponse -> {
                        // Errors only count towards completion; the listener learns of them only
                        // through finishLoading.
                        errorCount++
                        if (allResponsesReceived()) {
                            finishLoading(response.list)
                        }
                    }
                }
            }
        }
        resetRequest()
    }

    override fun dispose() {
        interactorsByType.values.forEach {
            it.unsubscribe()
            it.dispose()
        }
    }

    fun subscribe(listener: DeckLoadingListener) {
        this.listener = listener
    }

    fun unsubscribe() {
        listener = null
    }

    // With bypassCache the deck's sources are first removed from the per-type interactors; page
    // index, cache flag and priority are passed unchanged to each interactor.
    fun loadDeck(deck: UserDeckModel, pageIndex: Int, bypassCache: Boolean = false, withPriority: Int = 0) {
        if (bypassCache) {
            removeDeckSources(deck)
        }

        // Calls invalidate on every per-type interactor and zeroes the counters before the new
        // sources are counted.
        resetRequest()
        pendingSources.addAll(deck.sources.values)
        // An empty deck completes at once without calling any per-type interactor.
        if (pendingSources.isEmpty()) {
            uiRoutines.execute {
                listener?.onCompletelyLoaded()
            }
            return
        }
        // Sources are removed from this copy as they are claimed, so each source goes to at most
        // one interactor, the first key it matches.
        val remainingList = LinkedList(pendingSources)
        interactorsByType.forEach {
            val list = remainingList.filter { source -> it.key.isInstance(source) }
            if (list.isNotEmpty()) {
                remainingList.removeAll(list)
                it.value.loadSources(list, pageIndex, bypassCache, withPriority)
            }
        }
    }

    fun resetRequest() {
        interactorsByType.values.forEach { it.invalidate() }
        pendingSources.clear()
        successCount = 0
        errorCount = 0
    }

    private fun finishLoading(list: SourceResourceList) {
        // With no success among all responses, such as zero successes and three errors, only
        // onError is posted.
        if (successCount < 1) {
            uiRoutines.execute {
                listener?.onError()
            }
        } else {
            // A non-empty final list is posted as one more partial load before the completion
            // callback.
            if (list.items.isNotEmpty()) {
                list.items.forEach {
                    updateResource(it)
                }
                uiRoutines.execute {
                    listener?.onPartiallyLoaded(list)
                }
            }
            uiRoutines.execute {
                listener?.onCompletelyLoaded()
            }
        }
    }

    private fun removeDeckSources(deck: UserDeckModel) {
        val remainingList = LinkedList(deck.sources.values)
        interactorsByType.forEach {
            val list = remainingList.filter { source -> it.key.isInstance(source) }
            if (list.isNotEmpty()) {
                remainingList.removeAll(list)
                it.value.removeSources(list)
            }
        }
    }

    private fun updateResource(resource: ResourceModel) {
        resourcesInteractor.updateResource(resource)
                .subscribe({ }, { })
    }

    // Uses >=, so the check is also true for an empty pending list and for any response arriving
    // after the count is reached.
    private fun allResponsesReceived() = successCount + errorCount >= pendingSources.size
}
