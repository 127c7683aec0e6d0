/*
 * Adds paged loading to LoadingRecyclerViewAdapter by putting either a "view more" footer or a
 * "loading more" footer at footer index 0 once the list has items. With an empty list, the loading
 * state goes to the parent's content-loading footer instead. Setting items, or dispatching diff
 * updates, clears loading and shows the more button whenever fewer items than total are held.
 * enableAutoRequest needs recyclerView to be set already. It adds a scroll listener that calls
 * requestMoreListener when the last visible position comes within visibleThreshold of the item
 * count, unless hasError is set or hasMore is false.
 */
package com.bravebex.flat.adapters.base

import android.support.v7.util.DiffUtil
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.StaggeredGridLayoutManager
import com.bravebex.evry.R
import com.bravebex.flat.components.TextRecyclerViewItem
import com.bravebex.infrastructure.FdLog

abstract class InfScrollRecyclerViewAdapter<T>(
        loadingLayoutId: Int = R.layout.layout_list_loading_item,
        emptyLayoutId: Int = R.layout.layout_list_empty_item
) : LoadingRecyclerViewAdapter<T>(loadingLayoutId, emptyLayoutId) {

    private val moreFooter = TextRecyclerViewItem(R.string.flat_view_more)
    private val loadingFooter = TextRecyclerViewItem(R.string.flat_loading_more_items)

    var hasError: Boolean = false
    /**
     * The number of positions from the end at which the scroll listener starts asking for more.
     */
    var visibleThreshold: Int = 10
    /**
     * The expected overall count; hasMore compares against it, but a change only affects the more
     * button the next time items are set.
     */
    open var total: Int = 0
    /**
     * The callback is stored on the more footer itself, so tapping the footer and the auto-request
     * call the same function.
     */
    var requestMoreListener: (() -> Unit)?
        get() = getPaginationMoreFooter().onClickListener
        set(value) {
            getPaginationMoreFooter().onClickListener = value
        }

    // The stored value is kept, but reading it is always based on items and total
    var hasMore: Boolean = true
        get() = items.size < total

    protected open fun getPaginationMoreFooter(): TextRecyclerViewItem = moreFooter

    protected open fun getPaginationLoadingFooter(): TextRecyclerViewItem = loadingFooter

    var visibleMoreButton: Boolean = false
        set(value) {
            // Showing the button first clears isLoading, so the two paging footers never appear
            // together; the equality guard stops the same footer being added twice.
            if (value != field) {
                when (value) {
                    true -> {
                        isLoading = false
                        addFooter(0, getPaginationMoreFooter())
                    }
                    false -> removeFooter(getPaginationMoreFooter())
                }

                field = value
            }
        }

    var isLoading: Boolean = false
        set(value) {
            if (value != field) {

                // With no items there is nothing to page after, so loading is shown by the
                // parent's content-loading footer instead.
                if(items.isEmpty()){
                    isContentLoading = value
                } else {
                    when (value) {
                        true -> {
                            visibleMoreButton = false
                            addFooter(0, getPaginationLoadingFooter())
                        }
                        false -> {
                            // Content loading is also cleared here, for when loading began on an
                            // empty list and items have arrived since.
                            isContentLoading = false
                            removeFooter(getPaginationLoadingFooter())
                        }
                    }
                }
                field = value
            }
            // Starting a load clears hasError even when isLoading was already true, which lets the
            // scroll listener request again.
            if (value) hasError = false
        }

    fun enableAutoRequest() {
        val recyclerView: RecyclerView? = recyclerView
        if (recyclerView != null) {
            val layoutManager = recyclerView.layoutManager
            val provider= FirstVisibleItemProvider(layoutManager)
            recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    if (!hasError && hasMore) {
                        val totalItemCount = provider.getItemCount()
                        val lastVisibleItem = provider.getLastVisibleItemPosition()
                        // Example: with an item count of 50 and visibleThreshold 10, a request is
                        // posted once the last visible position reaches 40.
                        if (totalItemCount <= lastVisibleItem + visibleThreshold) {
                            // Posting runs the callback after the scroll callback returns, so
                            // adapter changes it triggers do not happen during scrolling.
                            recyclerView.post { requestMoreListener?.invoke() }
                        }
                    }
                }
            })
        } else {
            FdLog.e(javaClass.simpleName, "Can't enable autorequest!")
        }
    }

    /**
     * Goes through the parent's items setter but skips this class's, and lets the DiffResult send
     * fine-grained change notifications before the paging state is reset as in the items setter.
     */
    fun dispatchUpdates(items: List<T>, diffs: DiffUtil.DiffResult) {
        super.items = items
        diffs.dispatchUpdatesTo(this)
        isLoading = false
        visibleMoreButton = hasMore
    }

    override var items: List<T> get() = super.items; set(value) {
        super.items = value
        // hasMore is read after storing, so it uses the new size: 20 items with total 45 show the
        // more button, 45 with total 45 hide it.
        isLoading = false
        visibleMoreButton = hasMore
    }

    // Finds the last visible position for linear, grid and staggered grid layouts
    private class FirstVisibleItemProvider(private val layoutManager: RecyclerView.LayoutManager) {
        private val staggeredLayoutManager: StaggeredGridLayoutManager? = layoutManager as? StaggeredGridLayoutManager
        private val gridLayoutManager: GridLayoutManager? = layoutManager as? GridLayoutManager
        private val linearLayoutManager: LinearLayoutManager? = layoutManager as? LinearLayoutManager

        fun getItemCount(): Int {
            return layoutManager.itemCount
        }

        /**
         * GridLayoutManager is a LinearLayoutManager, so the first cast already covers grids; for
         * staggered layouts only the first span's entry is used, and any other manager gives 0.
         */
        fun getLastVisibleItemPosition(): Int {
            return linearLayoutManager?.findLastVisibleItemPosition()
                    ?: gridLayoutManager?.findLastVisibleItemPosition()
                    ?: staggeredLayoutManager?.findLastVisibleItemPositions(null)?.get(0)
                    ?: 0
        }
    }
}
