/*
 * Shows a paged, selectable list of sources with a category header on top, and hands every user
 * action to the presenter: category taps, source taps, search, retry and near-end scrolling. The
 * presenter answers through the view methods below. The arguments packed by newInstance are copied
 * into the presenter in onCreate, before any view exists. The header and adapter are each built
 * once, on first use, and the header lives inside the adapter. The adapter's isLoading, hasMore
 * and visibleMoreButton flags, set by showProgress and showError, decide whether scrolling may ask
 * for another page.
 */
package com.bravebex.flat.fragments

import android.os.Bundle
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import com.bravebex.evry.R
import com.bravebex.flat.adapters.SelectableSourcesAdapter
import com.bravebex.flat.adapters.SourceSearchFragmentAdapter
import com.bravebex.flat.components.headers.CategoriesHeader
import com.bravebex.flat.models.SelectableSourceModel
import com.bravebex.flat.presenters.AllSourcesPresenter
import com.bravebex.flat.views.AllSourcesView
import com.bravebex.main.setVisible
import io.michaelrocks.lightsaber.getInstance
import kotlinx.android.synthetic.main.fragment_all_sources.*
import org.jetbrains.anko.bundleOf

class AllSourcesFragment : SelectableSourcesContentFragment<AllSourcesView, AllSourcesPresenter>(), AllSourcesView {

    /**
     * Built once, so later changes from scrollToCategory act on the same header that sits inside
     * the adapter.
     */
    private val categoryHeader: CategoriesHeader by lazy {
        CategoriesHeader().apply {
            allCategoriesListener = { presenter.onAllCategoriesClick() }
            chosenCategoryListener = { category -> presenter.onCategoryChosen(category.name) }
            touchCategoriesListener = { presenter.onCategoriesTouch() }
        }
    }
    /**
     * Creating the adapter also attaches the header, so the header exists whenever the list is
     * shown.
     */
    private val sourcesAdapter: SelectableSourcesAdapter by lazy {
        SelectableSourcesAdapter().apply {
            listener = object : SelectableSourcesAdapter.SourceListener {
                override fun onSourceSelected(index: Int, source: SelectableSourceModel) {
                    presenter.onSourceClick(source)
                }
            }
            addHeader(categoryHeader)
        }
    }

    override val baseView: AllSourcesFragment
        get() = this

    override val contentResId: Int
        get() = R.layout.fragment_all_sources

    override fun getTitle(): CharSequence
        = context.getString(R.string.flat_all_sources)

    override fun needsUpButton(): Boolean {
        return true
    }

    override fun needToolbar(): Boolean {
        return true
    }

    override fun shouldShowDeckStatusBar(): Boolean {
        return true
    }

    override fun createPresenter(): AllSourcesPresenter {
        return appInjector.getInstance(AllSourcesPresenter::class)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments, the presenter keeps its own defaults; a missing handler tag is read
        // as 0 by Bundle.getInt.
        arguments?.let { args ->
            args.getString(CATEGORY)?.let { presenter.category = it }
            presenter.handlerTag = args.getInt(HANDLER_TAG)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        tryAgainButtonView.setOnClickListener {
            presenter.clearAndRequest()
        }

        with(recyclerView) {
            val manager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            // Turning off change animations stops items refreshed through updateSource from
            // cross-fading.
            itemAnimator = DefaultItemAnimator().apply { supportsChangeAnimations = false }
            layoutManager = manager
            adapter = sourcesAdapter
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView?, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    // Request the next page once the list is scrolled close to its end
                    if (!sourcesAdapter.isLoading && sourcesAdapter.hasMore && !sourcesAdapter.visibleMoreButton && manager.itemCount <= manager.findLastVisibleItemPosition() + 5) {
                        presenter.requestMoreItems()
                    }
                }
            })
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Adds the search action whose clicks are handled in onOptionsItemSelected.
        inflater.inflate(R.menu.menu_search, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.searchMenuItem -> {
                presenter.onSearchClick()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun showLimitError() {
        topSnackBarLayout.setText(getString(R.string.flat_limit_exceeded_message))
        topSnackBarLayout.show()
    }

    override fun showProgress() {
        // Setting this flag also stops the scroll listener from asking for another page.
        sourcesAdapter.isLoading = true
    }

    override fun hideProgress() {

    }

    override fun showError() {
        // With no items loaded, the full-screen connection error and its try-again button replace
        // the list. Otherwise the list stays and the adapter's more button is shown instead, which
        // also pauses automatic paging.
        if (sourcesAdapter.items.isEmpty()) {
            badConnectionView.setVisible(true)
        } else {
            badConnectionView.setVisible(false)
            sourcesAdapter.visibleMoreButton = true
        }
    }

    /**
     * Replaces the whole list and redraws every row, then hides any connection error left from an
     * earlier failure.
     */
    override fun setSources(sources: List<SelectableSourceModel>, total: Int) {
        val adapter = sourcesAdapter
        adapter.total = total
        adapter.items = sources
        adapter.notifyDataSetChanged()
        badConnectionView.setVisible(false)
    }

    override fun updateSource(index: Int) {
        // An index outside the current items is ignored rather than passed to the adapter.
        if (sourcesAdapter.items.size > index && index >= 0) {
            sourcesAdapter.notifyRealItemChanged(index)
        }
    }

    override fun scrollToCategory(category: String, enableSmoothSnapping: Boolean) {
        // The header itself handles the move; the flag chooses between a smooth and an immediate
        // snap.
        categoryHeader.chosenCategory = category
        categoryHeader.enableSmoothSnapping = enableSmoothSnapping
    }

    override fun showSearchFragment() {
        replaceContentFragment(SourceSearchFragment.newInstance(SourceSearchFragmentAdapter.TAB_INDEX_URLS), true)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        private const val CATEGORY = "category"
        private const val HANDLER_TAG = "handlerTag"
        /**
         * The keys used here are the ones onCreate reads back, so both places must change
         * together.
         */
        fun newInstance(
            category: String,
            handlerTag: Int
        ): AllSourcesFragment {
            val allSourcesFragment = AllSourcesFragment()
            allSourcesFragment.arguments = bundleOf(CATEGORY to category, HANDLER_TAG to handlerTag)
            return allSourcesFragment
        }
    }
}
