/*
 * An abstract MVP fragment that shows resources in one RecyclerView and passes user actions on to
 * a presenter. It keeps four adapters (grid, list and a dark variant of each) and sends every data
 * and loading change to all four. The subclass chooses which adapter and layout manager are
 * attached through resourceAdapter and resourceLayoutManager. The layout type and the list
 * adapter's view pager positions and messages are written to the saved state bundle and restored
 * from it. The presenter drives the screen through the view methods, and toggleLayoutType only
 * asks the presenter, which then calls setRecyclerLayoutType back.
 */
package com.bravebex.flat.fragments

import com.bravebex.main.requireView
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SimpleItemAnimator
import android.view.View
import android.widget.Button
import android.widget.Toast
import com.bravebex.evry.R
import com.bravebex.evry.components.ThemedSwipeRefreshLayout
import com.bravebex.evry.extensions.getColorCompat
import com.bravebex.flat.adapters.VerticalGridResourcesAdapter
import com.bravebex.flat.adapters.VerticalGridResourcesDarkAdapter
import com.bravebex.flat.adapters.VerticalListResourcesAdapter
import com.bravebex.flat.adapters.VerticalListResourcesDarkAdapter
import com.bravebex.flat.adapters.base.InfScrollRecyclerViewAdapter
import com.bravebex.flat.layouts.TopSnackBarLayout
import com.bravebex.flat.listeners.ResourceGridListener
import com.bravebex.flat.listeners.ResourceListListener
import com.bravebex.flat.preferences.PromptPreferences
import com.bravebex.flat.presenters.ResourceListPresenter
import com.bravebex.flat.utils.extensions.openPrivateSaves
import com.bravebex.flat.views.ResourceListView
import com.bravebex.main.BaseMvpFragment
import com.bravebex.main.setVisible
import com.bravebex.networking.pulse.services.data.ResourceModel

/**
 * Subclasses must supply the attached adapter, its layout manager and a scroll listener built for
 * that layout manager.
 */
abstract class ResourceListFragment<K : ResourceListView, T : ResourceListPresenter<K>>: BaseMvpFragment<K, T>(), ResourceListView {
    override val contentResId: Int = R.layout.fragment_resource_list
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Restoring happens before the adapter is attached below, so applyLayoutType uses the
        // restored layout type. The unchecked casts rely on the values written by
        // onSaveInstanceState under the same keys.
        savedInstanceState?.let {
            layoutType = it.getString("layoutType")
            listResourcesAdapter.viewPagerPositions = it.getSerializable("viewPagerPositions") as HashMap<Int, Int>
            listResourcesAdapter.viewPagerMessages = it.getSerializable("viewPagerMessages") as HashMap<Int, String>
        }

        with(requireView().findViewById<RecyclerView>(R.id.recyclerView)) {
            // The layout is applied only when no adapter is set yet. A layoutType other than
            // "list" or "grid" leaves the RecyclerView without an adapter.
            if (adapter == null) {
                applyLayoutType(layoutType)
            }

        }
        // A pull starts a refresh in the presenter, and hideContainerRefreshProgress later stops
        // the spinner. The retry button clears the data and requests it again.
        requireView().findViewById<ThemedSwipeRefreshLayout>(R.id.containerRefreshLayout).setOnRefreshListener { presenter.onRefreshContainerPulled() }
        requireView().findViewById<Button>(R.id.tryAgainButtonView).setOnClickListener { presenter.clearAndRequest() }

        // These flags are set again on every view creation, not restored from state.
        with(gridResourcesAdapter) {
            includeCommonEmotion = true
            includeConnections = true
        }
        with(listResourcesAdapter) {
            includeCommonEmotion = true
            // The swipe prompt appears until the user has cancelled it, as stored in
            // PromptPreferences.
            includeSwipePrompt = !PromptPreferences.isCancelledResourceListSwipePrompt(context)
            viewCounter = 0
        }

        // One listener object is shared by both list adapters, so light and dark lists report the
        // same actions, each passed to the presenter with its item.
        with(object : ResourceListListener {
            override fun onReportClick(item: ResourceModel) {
                presenter.onReportClick(item)
            }

            override fun onSaveClick(item: ResourceModel) {
                presenter.onSaveClick(item)
            }

            override fun onRemoveClick(item: ResourceModel) {
                presenter.onRemoveClick(item)
            }

            override fun onProviderClick(item: ResourceModel) {
                presenter.onProviderClicked(item)
            }

            override fun onResourceClick(item: ResourceModel) {
                presenter.onResourceClicked(item)
            }
        }) {
            listResourcesAdapter.listListener = this
            listResourcesDarkAdapter.listListener = this
        }

        // The grid listener handles only resource and provider clicks; the grids have no report,
        // save or remove actions.
        with(object : ResourceGridListener {
            override fun onResourceClick(item: ResourceModel) {
                presenter.onResourceClicked(item)
            }

            override fun onProviderClick(item: ResourceModel) {
                presenter.onProviderClicked(item)
            }
        }) {
            gridResourcesAdapter.gridListener = this
            gridResourcesDarkAdapter.gridListener = this
        }
    }

    /**
     * Starts as "grid" and is replaced by the saved value when state is restored. It is open so
     * subclasses can change the default.
     */
    protected open var layoutType = "grid"
    protected val gridResourcesAdapter = VerticalGridResourcesAdapter()
    protected val listResourcesAdapter = VerticalListResourcesAdapter()
    protected val gridResourcesDarkAdapter = VerticalGridResourcesDarkAdapter()
    protected val listResourcesDarkAdapter = VerticalListResourcesDarkAdapter()

    protected abstract val resourceAdapter: InfScrollRecyclerViewAdapter<ResourceModel>
    protected abstract val resourceLayoutManager: RecyclerView.LayoutManager
    protected abstract fun getScrollingListener(layoutManager: RecyclerView.LayoutManager): RecyclerView.OnScrollListener

    /**
     * Holds the same four instances as the fields above, so the broadcasts below reach every
     * adapter, not only the attached one.
     */
    protected val adapters = arrayListOf<InfScrollRecyclerViewAdapter<ResourceModel>>(gridResourcesAdapter, listResourcesAdapter, gridResourcesDarkAdapter, listResourcesDarkAdapter)

    override fun needsUpButton(): Boolean {
        return true
    }

    override fun needToolbar(): Boolean {
        return true
    }

    /**
     * The keys must match the ones read in onViewCreated.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("layoutType", layoutType)
        outState.putSerializable("viewPagerPositions", listResourcesAdapter.viewPagerPositions)
        outState.putSerializable("viewPagerMessages", listResourcesAdapter.viewPagerMessages)
    }

    //region live cycle

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Clears the views held by both list adapters and reports the current layout type to the
     * presenter before the fragment stops.
     */
    override fun onStop() {
        listResourcesAdapter.clearViews()
        listResourcesDarkAdapter.clearViews()
        presenter.lastLayoutType(layoutType)
        baseActivity.hideKeyBoardIfOptions()
        super.onStop()
    }
    //endregion

    //region view interface
    override fun showProgress() {
        adapters.forEach { it -> it.isLoading = true }
        requireView().findViewById<View>(R.id.badConnectionView).setVisible(false)
    }

    override fun hideProgress() {
        adapters.forEach { it -> it.isLoading = false }
        requireView().findViewById<View>(R.id.badConnectionView).setVisible(false)
    }

    /**
     * The abstract getter is read once into a local. If items are already shown, a failure only
     * shows the "more" button and keeps the content. With no items, loading stops and the bad
     * connection view takes over the screen.
     */
    override fun showError() {
        val resourceAdapter = resourceAdapter
        if (resourceAdapter.items.isNotEmpty()) {
            resourceAdapter.visibleMoreButton = true
        } else {
            adapters.forEach { it -> it.isLoading = false }
            requireView().findViewById<View>(R.id.badConnectionView).setVisible(true)
        }
    }

    /**
     * Every adapter is marked empty, whichever one is attached.
     */
    override fun showEmpty() {
        adapters.forEach { it -> it.isEmpty = true }
    }

    override fun showReportToast(item: ResourceModel) {
        Toast.makeText(context, String.format(resources.getString(R.string.flat_report_message), item.title)                                , Toast.LENGTH_SHORT).show()
    }

    override fun relocationToShareFragment(item: ResourceModel) {
        listResourcesAdapter.relocationToShareFragment(item)
    }

    override fun updateShareMessage(message: String, index: Int) {
        listResourcesAdapter.updateShareMessage(message, index)
    }

    /**
     * All adapters get the same items and total, so a layout switch shows current data at once.
     * Header 0 is refreshed too, and any error view is hidden.
     */
    override fun setResources(items: List<ResourceModel>, total: Int) {
        adapters.forEach { with(it) {
            this.total = total
            this.items = items
            this.notifyDataSetChanged()
            this.notifyHeaderChanged(0)
        } }
        requireView().findViewById<View>(R.id.badConnectionView).setVisible(false)
    }

    /**
     * Each adapter maps the data position through its own getItemPosition before it notifies the
     * change.
     */
    override fun notifyItemChanged(position: Int) {
        adapters.forEach { with(it) {
            notifyItemChanged(getItemPosition(position))
        } }
    }

    /**
     * Only the two list adapters are notified; the grid adapters are left unchanged.
     */
    override fun updateResource(position: Int) {
        listResourcesAdapter.notifyItemChanged(listResourcesAdapter.getItemPosition(position))
        listResourcesDarkAdapter.notifyItemChanged(listResourcesDarkAdapter.getItemPosition(position))
    }

    override fun setConnectionLimit(connectionLimit: Int) {
        listResourcesAdapter.connectionLimit = connectionLimit
    }

    /**
     * The layout is applied again only when the type really changes, so the adapter and scroll
     * listener are not reset for no reason.
     */
    override fun setRecyclerLayoutType(type: String) {
        if (layoutType != type) {
            layoutType = type
            applyLayoutType(layoutType)
        }
    }

    override fun setHostTag(hostTag: Int) {
        listResourcesAdapter.handlerTag = hostTag
    }

    override fun showPrivateSaves() {
        baseActivity.openPrivateSaves()
    }

    override fun hideContainerRefreshProgress() {
        requireView().findViewById<ThemedSwipeRefreshLayout>(R.id.containerRefreshLayout).isRefreshing = false
    }

    override fun showReportRestriction() {
        Toast.makeText(context, R.string.flat_report_restriction, Toast.LENGTH_SHORT).show()
    }

    override fun showBookmarkSaved() {
        showSnackBar(isError = false, text = getString(R.string.flat_save_resource_prompt))
    }

    override fun showBookmarkFailed() {
        showSnackBar(isError = true, text = getString(R.string.flat_save_resource_error))
    }
    //endregion

    //region resources layout

    private fun applyLayoutType(layoutType: String) {
        when(layoutType) {
            "list" -> setupListLayout()
            "grid" -> setupGridLayout()
        }
    }

    /**
     * The layout manager is read once, so the instance set on the RecyclerView is the same one
     * given to the scroll listener. Change animations are turned off so item updates do not flash.
     * Old scroll listeners are removed first so they do not pile up each time the layout is
     * applied.
     */
    private fun setupGridLayout() {
        val resourceLayoutManager = resourceLayoutManager
        requireView().findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = resourceLayoutManager
            adapter = resourceAdapter
            itemAnimator.apply { if (this is SimpleItemAnimator) supportsChangeAnimations = false }
            clearOnScrollListeners()
            addOnScrollListener(getScrollingListener(resourceLayoutManager))
        }
    }

    /**
     * Same steps as the grid setup. Which adapter and layout manager are used depends only on the
     * subclass getters, which can read layoutType.
     */
    private fun setupListLayout() {
        val resourceLayoutManager = resourceLayoutManager
        requireView().findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = resourceLayoutManager
            adapter = resourceAdapter
            itemAnimator.apply { if (this is SimpleItemAnimator) supportsChangeAnimations = false }
            clearOnScrollListeners()
            addOnScrollListener(getScrollingListener(resourceLayoutManager))
        }
    }
    //endregion

    fun toggleLayoutType() {
        // Example: "list" becomes "grid", and any other value becomes "list". The layout does not
        // change here; it changes when the presenter calls setRecyclerLayoutType.
        val nextLayoutType = if (layoutType == "list")
            "grid" else "list"
        presenter.setListLayoutType(nextLayoutType)
    }

    /**
     * Only the success bar opens private saves when tapped; tapping the error bar does nothing.
     * The background uses the alert color for errors and the prompt color otherwise.
     */
    private fun showSnackBar(isError: Boolean, text: String) {
        with(requireView().findViewById<TopSnackBarLayout>(R.id.topSnackBarLayout)) {
            setOnClickListener {
                if (!isError) presenter.onPrivateSavesClick()
            }
            setBackgroundColor(context.getColorCompat(if (isError) R.color.colorAlert else R.color.colorPrompt))
            setText(text)
            show()
        }
    }
}
