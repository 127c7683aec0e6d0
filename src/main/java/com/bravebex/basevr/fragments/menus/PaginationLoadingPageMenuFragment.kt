/*
 * Loads a long list in server pages of `pageSize` items while the menu shows smaller visible
 * pages. `items` holds what has arrived, `requestedSize` counts items asked for but not yet
 * delivered, and `totalSize` is set by the caller. `nextPage` advances the menu and, through
 * `isNeedRequest`, calls the listener for the next server page. The caller answers with
 * `addItems`, updates `totalSize`, and then sets `status` and calls `update`.
 */
package com.bravebex.basevr.fragments.menus

import com.bravebex.basevr.controls.Control
import com.bravebex.basevr.framework.BravebexContext
import com.bravebex.basevr.utils.FdLog

open class PaginationLoadingPageMenuFragment<Item, ItemFragment : Control>(bravebexContext: BravebexContext) : LoadingPageMenuFragment<ItemFragment>(bravebexContext) {
    var paginationEnabled = true
    var totalSize: Int = 0
    /**
     * Raised by `requestItems` and lowered by `addItems`, so it tracks outstanding items.
     */
    private var requestedSize: Int = 0

    var indexPage = 1

    /**
     * The number of items per listener request, not per visible menu page.
     */
    private var pageSize = 45

    var items = ArrayList<Item>()
    var listener: onRequestItemsListener? = null

    override fun nextPage() {
        if (paginationEnabled) {
            if (FdLog.isAvailable()) {
                FdLog.d(TAG, "total size = $totalSize")
                FdLog.d(TAG, "requested size = $requestedSize")
                FdLog.d(TAG, "items size = " + items.size)
                FdLog.d(TAG, "menu page index = " + menu.getPageIndex())
                FdLog.d(TAG, "menu page count = " + menu.getPagesCount())
            }
            // Moves only if `totalSize` has items beyond the current window. For example, index 0,
            // 9 visible and total 20 gives index 9.
            if (menu.getIndex() + menu.getVisibleItems() < totalSize) {
                menu.setIndex(menu.getIndex() + menu.getVisibleItems())
                updatePageButtons()
                updatePagesDots()
                // The new window starts past the items that have arrived, so it shows the loading
                // text and hides next until data comes in.
                if (menu.getIndex() >= adapter?.getCount() ?: 0) {
                    status = LoadingPageMenuFragment.STATUS_LOADING
                    update()
                    nextButton.setTargetAlpha(0f)
                }
            }
            // Checked after the move, so the remaining-pages count uses the new page index.
            if (isNeedRequest) {
                indexPage++
                requestItems(indexPage, pageSize)
            }
        } else {
            super.nextPage()
        }
    }

    override fun prevPage() {
        super.prevPage()

        if (paginationEnabled) {
            // Going back from a page that was still waiting for data puts the loaded state and the
            // next button back.
            if (status == LoadingPageMenuFragment.STATUS_LOADING) {
                status = LoadingPageMenuFragment.STATUS_LOADED
                update()
                nextButton.setTargetAlpha(1f)
            }
        }
    }

    override fun updatePagesDots() {
        if (paginationEnabled) {
            pageDotsControl.setCount(if (paginationEnabled) {
                // The dot count comes from `totalSize`, not from the arrived items. For example,
                // 100 items in a 3x3 grid gives ceil(100/9) = 12 dots.
                Math.ceil(totalSize.toDouble() / ((adapter?.getRows() ?: 1) * (adapter?.getColumns() ?: 1))).toInt()
            } else {
                menu.getPagesCount()
            })
            pageDotsControl.setIndex(menu.getPageIndex())
        } else {
            super.updatePagesDots()
        }
    }

    override fun updatePageButtons() {
        if (paginationEnabled) {
            val count = adapter?.getCount() ?: 0
            val anyItems = count > 0

            prevButton.setTargetAlpha(if (anyItems && menu.getIndex() > 0) {
                1f
            } else {
                0f
            })

            // Next is shown while arrived items lie beyond the window, or while the server still
            // has items that have not been requested.
            nextButton.setTargetAlpha(if (anyItems && (menu.getIndex() + menu.getVisibleItems() < count || unrequestedItemCount() > 0)) {
                1f
            } else {
                0f
            })
        } else {
            super.updatePageButtons()
        }
    }

    fun addItems(pageIndex: Int, items: List<Item>) {
        requestedSize -= items.size

        items.forEachIndexed { index, item ->
            val i = (pageIndex - 1) * pageSize + index
            if (this.items.size > i) {
                this.items[i] = item
            } else {
                this.items.add(Math.min(i, this.items.size), item)
            }
        }
    }

    fun requestWithPageIndex(pageIndex: Int) {
        indexPage = if (paginationEnabled) {
            pageIndex
        } else {
            1
        }
        status = LoadingPageMenuFragment.STATUS_LOADING
        requestItems(pageIndex, pageSize)
    }

    fun setPageSize(size: Int) {
        if (pageSize != size) {
            pageSize = size
            // On page 1 the new size is only stored. On a later page the data is cleared and the
            // current page is requested again with the new size.
            if (indexPage != 1) {
                clear()
                requestWithPageIndex(indexPage)
            }
        }
    }

    fun clear() {
        totalSize = 0
        requestedSize = 0
        indexPage = 1
        // This assigns a new list instead of emptying the old one, so anything still holding the
        // old list keeps its contents.
        items = ArrayList()
    }

    val isNeedRequest: Boolean
        get() {
            val unrequestedItems = unrequestedItemCount()
            if (unrequestedItems > 0) {
                val remainingPages = menu.getPagesCount() - menu.getPageIndex()
                // Asks for more when unrequested items remain and the visible pages left fall
                // below one request's worth. With 45 per request and a 3x3 grid that is 5, so 4
                // remaining pages triggers a request.
                if (remainingPages < pageSize / ((adapter?.getRows() ?: 1) * (adapter?.getColumns() ?: 1)))
                    return true
            }
            return false
        }

    private fun unrequestedItemCount(): Int {
        // Clamped so that over-delivery or a shrinking `totalSize` never gives a negative count.
        return Math.max(0, totalSize - (requestedSize + items.size))
    }

    private fun requestItems(pageIndex: Int, count: Int) {
        // Counted before the listener runs, so an `addItems` call made from inside the listener
        // still balances out.
        requestedSize += count
        listener?.onRequestItems(pageIndex, count)
    }

    interface onRequestItemsListener {
        fun onRequestItems(pageIndex: Int, count: Int)
    }

    companion object {
        private val TAG = "PaginationLoadingPageMenuFragment"
    }
}
