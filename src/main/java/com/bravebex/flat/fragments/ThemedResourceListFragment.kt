/*
 * Picks the adapter and layout manager of a resource list from the layout type and whether the
 * context theme is the dark one, which is resolved afresh on every call. The adapter, layout
 * manager, scroll listener and near-end check each choose their variant separately, so they must
 * stay in step. Scrolling near the end of an idle list that has more items and no visible more
 * button marks the adapter loading and asks the presenter for more.
 */
package com.bravebex.flat.fragments

import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.OrientationHelper
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.StaggeredGridLayoutManager
import android.util.TypedValue
import com.bravebex.evry.R
import com.bravebex.flat.adapters.base.InfScrollRecyclerViewAdapter
import com.bravebex.flat.presenters.ResourceListPresenter
import com.bravebex.flat.views.ResourceListView
import com.bravebex.networking.pulse.services.data.ResourceModel

abstract class ThemedResourceListFragment<K : ResourceListView, T : ResourceListPresenter<K>>: ResourceListFragment<K, T>() {
    private var darkTheme = false

    fun setDarkTheme(darkTheme: Boolean) {
        this.darkTheme = darkTheme
    }

    /**
     * Compares the resolved themeName string with the dark theme string; context!! throws if no
     * context is attached.
     */
    fun isDarkTheme(): Boolean {
        val typedValue = TypedValue()
        context!!.theme.resolveAttribute(R.attr.themeName, typedValue, true)
        return typedValue.string == context!!.getString(R.string.flat_dark_theme)
    }

    override val resourceAdapter: InfScrollRecyclerViewAdapter<ResourceModel> get() {
        // Any layout type other than "grid" gets a list adapter.
        return when (layoutType) {
            "grid" -> if (!isDarkTheme()) gridResourcesAdapter else gridResourcesDarkAdapter
            else -> if (!isDarkTheme()) listResourcesAdapter else listResourcesDarkAdapter
        }
    }

    override val resourceLayoutManager: RecyclerView.LayoutManager get() {
        return when (layoutType) {
            "grid" -> if (!isDarkTheme()) {
                val layoutManager = StaggeredGridLayoutManager(
                        context!!.resources.getInteger(R.integer.grid_layout_column_number),
                        OrientationHelper.VERTICAL
                )
                // Lets items move between columns to close gaps.
                layoutManager.gapStrategy = StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS
                layoutManager
            } else {
                val layoutManager = GridLayoutManager(
                        context!!,
                        context!!.resources.getInteger(R.integer.grid_layout_column_number)
                )
                layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                    override fun getSpanSize(position: Int): Int {
                        // Header and footer rows take the full width: with a column number of 2, a
                        // header spans 2 cells while each resource spans 1.
                        return if (gridResourcesDarkAdapter.isHeader(position)
                                || gridResourcesDarkAdapter.isFooter(position)
                        ) {
                            layoutManager.spanCount
                        } else {
                            1
                        }
                    }
                }
                layoutManager
            }

            else -> LinearLayoutManager(context)
        }
    }

    override fun getScrollingListener(layoutManager: RecyclerView.LayoutManager): RecyclerView.OnScrollListener {
        return object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView?, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Fetched per scroll, so it follows the current theme and layout type.
                val adapter = resourceAdapter
                if (!adapter.isLoading && adapter.hasMore && !adapter.visibleMoreButton && isNearListEnd(layoutManager)) {
                    if (recyclerView != null) {
                        // The flag is set on a later pass of the message queue; the request below
                        // goes out at once.
                        recyclerView.post { adapter.isLoading = true }
                    }
                    presenter.requestMoreItems()
                }
            }
        }
    }

    // True when the last visible item is within 20 positions of the end of the list.
    private fun isNearListEnd(manager: RecyclerView.LayoutManager): Boolean {
        // Each cast must match the manager resourceLayoutManager builds for the same layout type
        // and theme.
        val itemCount = manager.itemCount

        if (layoutType == "grid") {
            if (!isDarkTheme()) {
                val layoutManager = manager as StaggeredGridLayoutManager
                // Only the first span's last visible position counts: with 50 items and position
                // 30, 50 <= 50 returns true; at 29, false.
                if (itemCount <= layoutManager.findLastVisibleItemPositions(null)[0] + 20) {
                    return true
                }
            } else {
                val layoutManager = manager as GridLayoutManager
                if (itemCount <= layoutManager.findLastVisibleItemPosition() + 20) {
                    return true
                }
            }
        } else {
            val layoutManager = manager as LinearLayoutManager
            if (itemCount <= layoutManager.findLastVisibleItemPosition() + 20) {
                return true
            }
        }

        return false
    }

    companion object
}
