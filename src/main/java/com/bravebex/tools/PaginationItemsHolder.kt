/*
 * Keeps a growing list of paged items and uses a few flags plus the pagination counters to decide
 * whether a new page, a local refresh or a remote refresh may start. Callers drive it through
 * requestMore and the update methods. The IPageLoader does the fetching and answers through
 * callbacks, which update the shared items and PaginationDataModel and then notify the
 * PaginationItemsHolderListener. Each entry point checks getStatus for STATUS_IDLE, so one
 * operation runs at a time. Item ids and counters are saved to a Bundle so a restored holder can
 * reload the same items, locally first and remotely as a fallback.
 */
package com.bravebex.tools

import android.os.Bundle

import com.bravebex.networking.pulse.services.data.IModelWithId

class PaginationItemsHolder<T: IModelWithId>(
    private val loader: IPageLoader<T>,
    private val listener: PaginationItemsHolderListener<T>
): IPaginationItemsHolder {
    companion object {
        const val STATUS_IDLE = 0
        const val STATUS_REQUESTED_MORE = 1
        const val STATUS_UPDATE_LOCAL = 2
        const val STATUS_UPDATE_REMOTE = 3
    }

    private var isRemoteLoading: Boolean = false
    private var isLocalLoading: Boolean = false
    private var items: MutableList<T> = mutableListOf()
    private var paginationData: PaginationDataModel = PaginationDataModel()

    override fun requestMore() {
        if (getStatus() == STATUS_IDLE) {
            // Moving pageIndex ahead of lastLoadedPage is what marks a page request as pending;
            // for example, lastLoadedPage 2 gives pageIndex 3, and getStatus reports
            // STATUS_REQUESTED_MORE until onLoaded stores the returned page.
            paginationData.pageIndex++
            loader.requestRemoteItemsByPage(paginationData.pageIndex, object :
                PageResponseListener<T> {
                override fun onLoaded(items: List<T>, page: Int, total: Int) {
                    this@PaginationItemsHolder.items.addAll(items)
                    paginationData.total = total
                    paginationData.lastLoadedPage = page

                    listener.onLoaded(this@PaginationItemsHolder.items, total)
                }

                override fun onFailed(e: Exception) {
                    // Rolling pageIndex back to lastLoadedPage clears the pending state, so the
                    // next call asks for the same page again.
                    paginationData.pageIndex = paginationData.lastLoadedPage
                    listener.onFailed(e)
                }
            })
        }
    }

    override fun resetRequestMore() {
        loader.resetRequestsRemoteItemsByPage()
        // Aligning the counters lets getStatus report idle again once the loader has dropped its
        // page requests.
        paginationData.pageIndex = paginationData.lastLoadedPage
    }

    override fun updateLocal() {
        if (getStatus() == STATUS_IDLE) {
           loadLocal(collectModelIds())
        }
    }

    override fun updateLocalOrRequestIfEmpty() {
        if (items.isEmpty()) {
            requestMore()
        } else {
            updateLocal()
        }
    }

    override fun updateRemote() {
        if (getStatus() == STATUS_IDLE) {
           loadRemote(collectModelIds())
        }
    }

    override fun clear() {
        resetRequestMore()
        paginationData.clear()
        items.clear()
    }

    override fun clearAndRequest() {
        clear()
        requestMore()
    }

    /**
     * A local load takes priority over a remote one, which takes priority over a pending page
     * request; the holder reports STATUS_IDLE only when none of these apply.
     */
    override fun getStatus(): Int {
        return when {
            isLocalLoading -> STATUS_UPDATE_LOCAL
            isRemoteLoading -> STATUS_UPDATE_REMOTE
            paginationData.pageIndex != paginationData.lastLoadedPage -> STATUS_REQUESTED_MORE
            else -> STATUS_IDLE
        }
    }

    override fun isEmpty(): Boolean {
        return items.isEmpty()
    }

    override fun saveInstanceState(bundle: Bundle) {
        bundle.putParcelable("paginationData", paginationData)
        val itemIds = collectModelIds()
        bundle.putStringArray("paginationItemIds", itemIds.toTypedArray())
    }

    override fun restoreInstanceState(bundle: Bundle) {
        paginationData = bundle.getParcelable("paginationData")
        val itemIds = bundle.getStringArray("paginationItemIds")
        // If the local store returns nothing for the saved ids, this fallback shows loading and
        // fetches the same ids remotely.
        loadLocal(itemIds.toList()) { ids ->
            listener.onLoading()
            loadRemote(ids)
        }
    }

    private fun loadLocal(itemIds: List<String>, onLocalIdsNotFound: ((List<String>) -> Unit)? = null) {
        isLocalLoading = true
        loader.requestLocalItemsByIds(itemIds) {
            // A non-empty local result replaces the whole list; an empty one keeps the current
            // items unless a fallback was supplied.
            when {
                it.isNotEmpty() -> {
                    items = it.toMutableList()
                    listener.onLoaded(items, paginationData.total)
                }
                onLocalIdsNotFound != null -> onLocalIdsNotFound(itemIds)
                else -> listener.onLoaded(items, paginationData.total)
            }

            // The flag is cleared only after the listener runs, so a listener that calls back into
            // the holder still sees a busy status.
            isLocalLoading = false
        }
    }

    private fun loadRemote(itemIds: List<String>) {
        isRemoteLoading = true
        loader.requestRemoteItemsByIds(itemIds) {
            // Remote results replace the list instead of appending, and total keeps the value from
            // the last page load.
            items = it.toMutableList()
            listener.onLoaded(items, paginationData.total)

            isRemoteLoading = false
        }
    }

    private fun collectModelIds(): List<String> {
        return items.map {
            it.modelId
        }
    }

    interface PaginationItemsHolderListener<in T> {
        fun onLoading()
        fun onLoaded(items: List<T>, total: Int)
        fun onFailed(e: Exception = Exception("Unknown error"))
    }

    interface PageResponseListener<in T> {
        fun onLoaded(items: List<T>, page: Int, total: Int)
        fun onFailed(e: Exception = Exception("Unknown error"))
    }

    interface IPageLoader<out T> {
        fun requestLocalItemsByIds(ids: List<String>, callback: (List<T>) -> Unit)
        fun requestRemoteItemsByIds(ids: List<String>, callback: (List<T>) -> Unit)
        fun requestRemoteItemsByPage(page: Int, listener: PageResponseListener<T>)
        fun resetRequestsRemoteItemsByPage()
    }
}
