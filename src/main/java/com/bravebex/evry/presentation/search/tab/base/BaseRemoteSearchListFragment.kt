/*
 * Base fragment for a remote search results tab that toggles one layout between a progress bar,
 * the result list, an empty-message panel and a bad-connection panel with a retry button.
 * Subclasses supply the adapter, the refresh and retry handlers, and updateViewState, which runs
 * on every resume. Swipe-to-refresh and the retry button call onRefreshListener and
 * onTryAgainListener. The view-state methods dereference view with !!, so they may only run while
 * the fragment's view exists. The error methods keep existing results on screen and show the full
 * panel only when the adapter is empty.
 */
package com.bravebex.evry.presentation.search.tab.base

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.bravebex.evry.R
import com.bravebex.evry.components.ThemedSwipeRefreshLayout
import com.bravebex.evry.presentation.base.BaseMoxyFragment
import com.bravebex.evry.presentation.search.SearchFragmentAdapter
import com.bravebex.main.setGone
import com.bravebex.main.setVisible

abstract class BaseRemoteSearchListFragment <T : BaseRemoteSearchListView> :
    BaseMoxyFragment(),
    SearchFragmentAdapter.QueryObserver,
    BaseRemoteSearchListView {

    /**
     * The layout must contain every id looked up below, including the nested tryAgainButtonView,
     * messageView and titleTextView; a missing one makes the non-null calls on it throw.
     */
    override val contentResId: Int get() = R.layout.fragment_search_result_list

    /**
     * Not called in this class; it is a default vertical manager that subclasses can use or
     * override inside setupAdapter.
     */
    open fun getAdapterLayoutManager(): LinearLayoutManager =
        LinearLayoutManager(context)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // setupAdapter runs first so that the recycler has an adapter before any error method
        // reads adapter.itemCount.
        setupAdapter(view.findViewById(R.id.recyclerView))

        view.findViewById<ThemedSwipeRefreshLayout>(R.id.swipeRefreshLayout)
            .setOnRefreshListener { onRefreshListener() }

        // The retry button and message view are looked up inside badConnectionView, not the whole
        // fragment view.
        view.findViewById<View>(R.id.badConnectionView).apply {
            findViewById<Button>(R.id.tryAgainButtonView)
                .setOnClickListener { onTryAgainListener() }
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs each time the fragment resumes, after onViewCreated has wired the views, so the
        // subclass can reapply the current state.
        updateViewState()
    }

    /**
     * Leaves the swipe-refresh spinner untouched; only hideProgress and showInternalError stop it.
     */
    override fun showProgress() {
        view!!.apply {
            findViewById<View>(R.id.emptyKeywordView).setGone()
            findViewById<View>(R.id.badConnectionView).setGone()
            findViewById<View>(R.id.progressBar).setVisible()
            findViewById<RecyclerView>(R.id.recyclerView).setGone()
        }
    }

    override fun hideProgress() {
        view!!.apply {
            findViewById<View>(R.id.emptyKeywordView).setGone()
            findViewById<View>(R.id.badConnectionView).setGone()
            findViewById<View>(R.id.progressBar).setGone()
            findViewById<RecyclerView>(R.id.recyclerView).setVisible()
            // The ?. skips the refresh reset if the layout has no swipeRefreshLayout, unlike the
            // other lookups here.
            findViewById<ThemedSwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing = false
        }
    }

    override fun hideResults() {
        // Hides only the list and leaves the visibility of the progress bar and the panels
        // unchanged.
        view!!.findViewById<RecyclerView>(R.id.recyclerView).setGone()
    }

    /**
     * With 10 items loaded, only the showError message appears and the list stays visible. With 0
     * items, the bad-connection panel replaces the list.
     */
    override fun showConnectionError() {
        super.showError(getString(R.string.flat_bad_connection_message))

        val recycler = view!!.findViewById<RecyclerView>(R.id.recyclerView)

        if (recycler.adapter.itemCount == 0) {

            view!!.apply {
                findViewById<View>(R.id.emptyKeywordView).setGone()
                // messageView text is set on every call because the same panel also shows the
                // internal-error message.
                findViewById<View>(R.id.badConnectionView).findViewById<TextView>(R.id.messageView)
                    .text = getString(R.string.flat_bad_connection_message)
                findViewById<View>(R.id.badConnectionView).setVisible()
                findViewById<View>(R.id.progressBar).setGone()
                findViewById<RecyclerView>(R.id.recyclerView).setGone()
            }
        }
    }

    override fun showInternalError() {
        super.showError(getString(R.string.shell_internal_error))

        val recycler = view!!.findViewById<RecyclerView>(R.id.recyclerView)

        if (recycler.adapter.itemCount == 0) {

            view!!.apply {
                // Unlike showConnectionError, this path also stops the refresh spinner before
                // showing the panel.
                findViewById<ThemedSwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing =
                    false
                findViewById<View>(R.id.emptyKeywordView).setGone()
                findViewById<View>(R.id.badConnectionView).findViewById<TextView>(R.id.messageView)
                    .text = getString(R.string.shell_internal_error)
                findViewById<View>(R.id.badConnectionView).setVisible()
                findViewById<View>(R.id.progressBar).setGone()
                findViewById<RecyclerView>(R.id.recyclerView).setGone()
            }
        }
    }

    /**
     * showEmpty and showEmptyKeyword share emptyKeywordView and differ only in the title string
     * written into it.
     */
    override fun showEmpty() {
        view!!.apply {
            findViewById<View>(R.id.emptyKeywordView).findViewById<TextView>(R.id.titleTextView)
                .text =
                getString(R.string.flat_search_empty)
            findViewById<View>(R.id.emptyKeywordView).setVisible()
            findViewById<View>(R.id.badConnectionView).setGone()
            findViewById<View>(R.id.progressBar).setGone()
            findViewById<RecyclerView>(R.id.recyclerView).setGone()
        }
    }

    override fun showEmptyKeyword() {
        view!!.apply {
            findViewById<View>(R.id.emptyKeywordView).findViewById<TextView>(R.id.titleTextView)
                .text =
                getString(R.string.flat_search_empty_keyword)
            findViewById<View>(R.id.emptyKeywordView).setVisible()
            findViewById<View>(R.id.badConnectionView).setGone()
            findViewById<View>(R.id.progressBar).setGone()
            findViewById<RecyclerView>(R.id.recyclerView).setGone()
        }
    }

    override fun resetSearchListScroll() {
        //resetting recycler view scroll if not empty search results returned
        view!!.findViewById<RecyclerView>(R.id.recyclerView).apply {
            // An empty adapter has no position 0 to scroll to, so the scroll is skipped.
            if (adapter.itemCount > 0)
                scrollToPosition(0)
        }
    }

    /**
     * let returns Unit here, which makes this expression body a Unit-returning override.
     */
    override fun enableSwipeToRefresh() =
        view!!.findViewById<ThemedSwipeRefreshLayout>(R.id.swipeRefreshLayout)
            .let { it.isEnabled = true }

    override fun disableSwipeToRefresh() =
        view!!.findViewById<ThemedSwipeRefreshLayout>(R.id.swipeRefreshLayout)
            .let{ it.isEnabled = false }

    /**
     * Called on every swipe-to-refresh gesture wired in onViewCreated.
     */
    abstract fun onRefreshListener()

    /**
     * Called when the retry button inside badConnectionView is tapped.
     */
    abstract fun onTryAgainListener()

    /**
     * Receives the recyclerView before any listener is set, and must attach an adapter because the
     * error and scroll methods read adapter.itemCount.
     */
    abstract fun setupAdapter(recyclerView: RecyclerView)

    abstract fun updateViewState()

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        const val QUERY_KEY = "query"
    }
}
