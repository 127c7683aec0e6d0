/*
 * Base for interactors that cache pages of source resource lists, one storage record per source
 * and page. Subclasses implement loadSource, and the bulk load and remove methods just loop over
 * the sources and delegate to the single-source methods. Record keys combine source id, page index
 * and countPerPage, so pages stored under one page size can't be found after countPerPage changes.
 */
package com.bravebex.flat.interactors

import com.bravebex.flat.interactors.base.CachingInteractor
import com.bravebex.flat.interactors.data.ErrorResponse
import com.bravebex.flat.interactors.data.SuccessResponse
import com.bravebex.flat.models.SourceResourceList
import com.bravebex.infrastructure.events.IEventBus
import com.bravebex.infrastructure.storage.StorageRecordIdentity
import com.bravebex.networking.services.models.sources.SourceModel
import com.bravebex.storage.IUiCache

abstract class SourceInteractor(
        eventBus: IEventBus,
        storage: IUiCache
) : CachingInteractor<SourceResourceList>(eventBus, storage) {
    /**
     * Part of every storage key, so it must have the same value when pages are stored and removed.
     */
    var countPerPage = DEFAULT_COUNT_PER_PAGE

    open fun loadSources(sources: List<SourceModel>, pageIndex: Int, bypassCache: Boolean = false, withPriority: Int = 0) {
        for (source in sources) {
            loadSource(source, pageIndex, bypassCache, withPriority)
        }
    }

    open fun removeSources(sources: List<SourceModel>, pageIndex: Int) {
        for (source in sources) {
            removeSource(source, pageIndex)
        }
    }

    open fun removeSources(sources: List<SourceModel>) {
        for (source in sources) {
            removeSource(source)
        }
    }

    open fun removeSource(source: SourceModel, pageIndex: Int) {
        removeFromStorage(
            StorageRecordIdentity(
                collectionName(),
                stringifyId(source.id, pageIndex)
            )
        )
    }

    // Walks cached pages from the first one while they exist in storage
    open fun removeSource(source: SourceModel) {
        // Pages are numbered from 1.
        var i = 1
        var exists = false
        do {
            val page = i++
            existsInStorage(StorageRecordIdentity(collectionName(), stringifyId(source.id, page))) {
                // A null answer counts as absent. Example: pages 1 and 2 stored gives removals of
                // 1 and 2, and the loop stops at 3.
                exists = it == true
                if (exists) {
                    removeSource(source, page)
                }
            }
        } while (exists)
    }

    abstract fun loadSource(source: SourceModel, pageIndex: Int, bypassCache: Boolean = false, withPriority: Int = 0)

    protected open fun stringifyId(sourceId: String, pageIndex: Int): String {
        // Example: id "s1", page 2, count 10 gives "id:s1p:2|c:10|".
        return "id:${sourceId}p:${pageIndex}|c:${countPerPage}|"
    }

    override fun collectionName(): String {
        return "sources"
    }

    class SuccessSourceResponse(val list: SourceResourceList) : SuccessResponse<SourceResourceList>()
    class ErrorSourceResponse(val list: SourceResourceList, cause: Exception? = null) : ErrorResponse<SourceResourceList>(cause)

    companion object {
        const val DEFAULT_COUNT_PER_PAGE = 10
    }
}
