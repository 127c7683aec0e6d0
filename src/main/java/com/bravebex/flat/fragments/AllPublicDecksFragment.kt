/*
 * Shows a paged list of public decks under a category header, passes user actions to the presenter
 * and draws whatever the presenter sends back through the view interface. Arguments from
 * newInstance are copied into the presenter in onCreate, before any view exists. The header and
 * the adapter are both built lazily, and the header is attached while the adapter is built, so the
 * adapter always carries it. Scrolling near the end of the list asks the presenter for another
 * page, and the presenter answers through setPublicDecks, showError or updateDeck.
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
import com.bravebex.flat.adapters.PublicDecksAdapter
import com.bravebex.flat.adapters.SourceSearchFragmentAdapter
import com.bravebex.flat.components.headers.CategoriesHeader
import com.bravebex.flat.layouts.TopSnackBarLayout
import com.bravebex.flat.models.SelectableDeckModel
import com.bravebex.flat.presenters.AllPublicDecksPresenter
import com.bravebex.flat.views.AllPublicDecksView
import com.bravebex.main.setVisible

import io.michaelrocks.lightsaber.getInstance

import org.jetbrains.anko.bundleOf

import kotlin.Lazy

class AllPublicDecksFragment: SelectableSourcesContentFragment<AllPublicDecksView, AllPublicDecksPresenter>(), AllPublicDecksView {
    companion object {
        private const val CATEGORY = "category"
        private const val HANDLER_TAG = "handlerTag"

        /**
         * Category and handlerTag go into the arguments bundle rather than fields, so they are
         * still there when Android recreates the fragment and onCreate reads them back.
         */
        fun newInstance(category: String, handlerTag: Int): AllPublicDecksFragment {
            return AllPublicDecksFragment().apply {
                arguments = bundleOf(CATEGORY to category, HANDLER_TAG to handlerTag)
            }
        }
    }

    override val baseView: AllPublicDecksFragment = this
    override val contentResId: Int = R.layout.fragment_all_decks
    override fun needToolbar(): Boolean = true
    override fun getTitle(): String = context.getString(R.string.flat_all_decks)
    override fun needsUpButton(): Boolean = true
    override fun shouldShowDeckStatusBar(): Boolean = true

    override fun createPresenter(): AllPublicDecksPresenter = appInjector.getInstance(AllPublicDecksPresenter::class)

    /**
     * Every header callback forwards straight to the presenter, so presenter is only touched once
     * the user interacts with the header.
     */
    private val categoryHeaderLazy: Lazy<CategoriesHeader> = lazy {
        CategoriesHeader().apply {
            allCategoriesListener = {
                presenter.onAllCategoriesClick()
            }
            chosenCategoryListener = {
                presenter.onCategoryChosen(it.name)
            }
            touchCategoriesListener = {
                presenter.onCategoriesTouch()
            }
        }
    }
    private val decksAdapterLazy: Lazy<PublicDecksAdapter> = lazy {
        PublicDecksAdapter().apply {
            listener = object : PublicDecksAdapter.PublicDecksListener {
                override fun onPublicDeckClick(index: Int, deck: SelectableDeckModel) {
                    presenter.onDeckClick(deck)
                }

                override fun onCheckBoxClick(index: Int, deck: SelectableDeckModel) {
                    presenter.onCheckBoxDeckClick(deck)
                }
            }

            // Reading decksAdapter for the first time therefore also creates categoryHeader.
            addHeader(categoryHeader)
        }
    }

    private val categoryHeader: CategoriesHeader
        get() = categoryHeaderLazy.value

    private val decksAdapter: PublicDecksAdapter
        get() = decksAdapterLazy.value

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing category leaves the presenter's own value alone, while a missing handlerTag
        // comes back from getInt as 0 and is still assigned.
        arguments?.let {
            it.getString(CATEGORY)
                ?.let { presenter.category = it }
            presenter.handlerTag = it.getInt(HANDLER_TAG)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view
            .findViewById<RecyclerView>(R.id.recyclerView)
            .apply {
                val linearLayoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
                layoutManager = linearLayoutManager
                itemAnimator = DefaultItemAnimator()
                    .apply {
                        // With change animations off, rows refreshed in place by updateDeck redraw
                        // without a cross-fade.
                        supportsChangeAnimations = false
                    }
                adapter = decksAdapter
                // Request the next page when the last visible item is within 10 of the end
                addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    override fun onScrolled(recyclerView: RecyclerView?, dx: Int, dy: Int) {
                        super.onScrolled(recyclerView, dx, dy)
                        // Example: with 50 items and the last visible position at 40, 50 <= 40 +
                        // 10 holds and a page is requested. The isLoading check stops repeat
                        // requests while a page is loading, because onScrolled fires many times
                        // during one scroll.
                        if (!decksAdapter.isLoading
                                && decksAdapter.hasMore
                                && linearLayoutManager.itemCount <= linearLayoutManager.findLastVisibleItemPosition() + 10) {
                            presenter.requestMoreItems()
                        }
                    }
                })
            }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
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

    /**
     * Setting isLoading is what holds back the scroll listener from sending another page request.
     */
    override fun showProgress() {
        decksAdapter.isLoading = true
    }

    override fun hideProgress() {
    }

    /**
     * With an empty list the full-screen connection error is shown. Otherwise the loaded decks
     * stay visible and the adapter shows a more button instead.
     */
    override fun showError() {
        if (decksAdapter.items.isEmpty()) {
            view?.findViewById<View>(R.id.badConnectionView)?.setVisible(true)
        } else {
            view?.findViewById<View>(R.id.badConnectionView)?.setVisible(false)
            decksAdapter.visibleMoreButton = true
        }
    }

    override fun showLimitError() {
        view?.findViewById<TopSnackBarLayout>(R.id.topSnackBarLayout)?.let {
            it.setText(getString(R.string.flat_limit_exceeded_message))
            it.show()
        }
    }

    /**
     * The whole item list and total are replaced and redrawn at once. The error view is then
     * hidden because data has arrived.
     */
    override fun setPublicDecks(decks: List<SelectableDeckModel>, total: Int) {
        decksAdapter.apply {
            this.total = total
            items = decks
            notifyDataSetChanged()
        }
        view?.findViewById<View>(R.id.badConnectionView)?.setVisible(false)
    }

    override fun updateDeck(index: Int) {
        val itemsCount = decksAdapter.items.size
        // Indexes outside the current items are dropped silently, so an update for a list that has
        // since changed cannot go out of range.
        if (index >= 0 && itemsCount > index) {
            decksAdapter.notifyRealItemChanged(index)
        }
    }

    /**
     * Only the header's selected category and its snapping mode change here. The deck list itself
     * is left untouched.
     */
    override fun scrollToCategory(category: String, enableSmoothSnapping: Boolean) {
        categoryHeader.apply {
            chosenCategory = category
            this.enableSmoothSnapping = enableSmoothSnapping
        }
    }

    override fun showSearchFragment() {
        // The search screen opens on its deck tab.
        val searchFragment = SourceSearchFragment.newInstance(SourceSearchFragmentAdapter.TAB_INDEX_DECK)
        replaceContentFragment(searchFragment, true)
    }
}
