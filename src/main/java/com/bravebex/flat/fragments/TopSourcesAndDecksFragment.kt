/*
 * Shows selectable sources and public decks for building a new deck, sends each click to the
 * presenter and draws the lists the presenter pushes back through the view interface. The
 * arguments set by newInstance choose the starting category or, with the RSS flag, swap in an RSS
 * search fragment during onCreate. onViewCreated wires the listeners, both recycler views and the
 * state views. After that, showProgress, showError and hideProgress make exactly one of the
 * progress bar, error view or content layout visible. stateViews is null before onViewCreated and
 * after onDestroyView, so state calls made then do nothing.
 */
package com.bravebex.flat.fragments

import android.os.Bundle
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import com.bravebex.evry.R
import com.bravebex.flat.adapters.PublicDecksAdapter
import com.bravebex.flat.adapters.SelectableSourcesAdapter
import com.bravebex.flat.adapters.SourceSearchFragmentAdapter
import com.bravebex.flat.models.SelectableDeckModel
import com.bravebex.flat.models.SelectableSourceModel
import com.bravebex.flat.presenters.TopSourcesAndDecksPresenter
import com.bravebex.flat.views.TopSourcesAndDecksView
import com.bravebex.main.setVisible
import io.michaelrocks.lightsaber.getInstance
import kotlinx.android.synthetic.main.fragment_top_sources_and_decks.*
import org.jetbrains.anko.bundleOf

class TopSourcesAndDecksFragment : SelectableSourcesContentFragment<TopSourcesAndDecksView, TopSourcesAndDecksPresenter>(), TopSourcesAndDecksView {

    override val contentResId = R.layout.fragment_top_sources_and_decks
    /**
     * This is false when there are no arguments or the key is absent, as in every instance built
     * by the category factory.
     */
    private val openRssSearch: Boolean by lazy { (arguments?.getBoolean("OPEN_RSS_SEARCH")) ?: false }

    companion object {
        /**
         * The bundle holds only the category, so openRssSearch stays false for this instance.
         */
        fun newInstance(category: String = "all"): TopSourcesAndDecksFragment {
            val fragment = TopSourcesAndDecksFragment()
            fragment.arguments = bundleOf("category" to category)
            return fragment
        }

        /**
         * This bundle has no "category" key, so onCreate leaves the presenter's category
         * unchanged.
         */
        fun newInstance(openRssSearch: Boolean): TopSourcesAndDecksFragment {
            val fragment = TopSourcesAndDecksFragment()
            fragment.arguments = bundleOf("OPEN_RSS_SEARCH" to openRssSearch)
            return fragment
        }
    }

    /**
     * The adapter is created lazily on first access in onViewCreated, after the presenter exists.
     * Only the item is passed on, and the position is ignored.
     */
    private val sourcesAdapter: SelectableSourcesAdapter by lazy {
        SelectableSourcesAdapter().apply {
            listener = object : SelectableSourcesAdapter.SourceListener {
                override fun onSourceSelected(position: Int, item: SelectableSourceModel) {
                    presenter.onSourceClick(item)
                }
            }
        }
    }

    /**
     * Checkbox taps and whole-row taps go to separate presenter methods, so the two gestures can
     * act differently.
     */
    private val decksAdapter: PublicDecksAdapter by lazy {
        PublicDecksAdapter().apply {
            listener = object : PublicDecksAdapter.PublicDecksListener {

                override fun onCheckBoxClick(position: Int, item: SelectableDeckModel) {
                    presenter.onCheckBoxDeckClick(item)
                }

                override fun onPublicDeckClick(position: Int, item: SelectableDeckModel) {
                    presenter.onDeckClick(item)
                }
            }
        }
    }

    override fun getCustomView(): View? = LayoutInflater.from(context).inflate(R.layout.toolbar_new_deck, null)

    override val baseView: TopSourcesAndDecksFragment
        get() = this

    /**
     * The !! throws if the fragment is not attached to a context when the title is requested.
     */
    override fun getTitle(): String = context!!.getString(R.string.flat_new_deck_title)

    override fun createPresenter(): TopSourcesAndDecksPresenter = appInjector.getInstance(TopSourcesAndDecksPresenter::class)

    override fun shouldShowDeckStatusBar(): Boolean = true

    override fun showProgress() = showStateView(0)

    override fun hideProgress() = showStateView(2)

    override fun showError() = showStateView(1)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Only instances from the category factory carry this key; otherwise the presenter keeps
        // its own default category.
        arguments?.getString("category")?.let {
            presenter.category = it
        }

        // This runs in onCreate, before the view exists, so the RSS search screen replaces the
        // content as soon as the fragment is created.
        if (openRssSearch) {
            replaceContentFragment(RssSearchFragment.newInstance(), true)
        }
    }

    override fun needToolbar(): Boolean = true

    override fun needsUpButton(): Boolean = true

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Tapping the toolbar and tapping the search button lead to the same presenter action.
        toolbarView.setOnClickListener {
            presenter.onSearchIconClick()
        }

        searchButtonView.setOnClickListener {
            presenter.onSearchIconClick()
        }

        moreSourcesButtonView.setOnClickListener {
            presenter.onMoreSourcesClick()
        }

        morePublicDecksButtonView.setOnClickListener {
            presenter.onMorePublicDecksClick()
        }
        // The retry button belongs to the error state and asks the presenter to clear its data and
        // load again.
        tryAgainButtonView.setOnClickListener {
            presenter.clearAndRequest()
        }

        sourcesRecyclerView.apply {
            isNestedScrollingEnabled = false
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            // Change animations are turned off so notifyItemChanged from updateSource redraws a
            // row in place without a cross-fade.
            itemAnimator = DefaultItemAnimator().apply {
                supportsChangeAnimations = false
            }
            adapter = sourcesAdapter
        }

        decksRecyclerView.apply {
            isNestedScrollingEnabled = false
            // Fixed size is set only on the deck list and not on the source list.
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            itemAnimator = DefaultItemAnimator().apply {
                supportsChangeAnimations = false
            }
            adapter = decksAdapter
        }

        categoriesLayout.apply {
            allCategoriesListener = {
                presenter.onAllCategoriesClick()
            }
            chosenCategoryListener = {
                presenter.onCategoryChosen(it.name)
            }
        }

        // Index order matches showProgress (0), showError (1) and hideProgress (2)
        stateViews = arrayOfNulls(3)
        // The slots are filled only once the layout views exist. Show calls made earlier in the
        // lifecycle find stateViews null and are skipped.
        stateViews?.run {
            this[0] = progressBarView
            this[1] = badConnectionView
            this[2] = contentLayout
        }
    }

    override fun showLimitError() {
        topSnackBarLayout.setText(getString(R.string.flat_limit_exceeded_message))
        topSnackBarLayout.show()
    }

    override fun scrollToCategory(category: String, enableSmoothSnapping: Boolean) {
        categoriesLayout.scrollToCategory(category, enableSmoothSnapping)
    }

    override fun setSources(sources: List<SelectableSourceModel>) {
        sourcesAdapter.items = sources
        sourcesAdapter.notifyDataSetChanged()
        // Either the list or its empty placeholder is visible, never both. An empty list shows
        // only emptySourcesView.
        sourcesRecyclerView.setVisible(sources.isNotEmpty())
        emptySourcesView.setVisible(sources.isEmpty())
    }

    override fun updateSource(index: Int) {
        // Stale indexes are ignored. For example, with 3 items, index 3 or -1 is not sent to the
        // adapter.
        if (index in 0 until sourcesAdapter.items.size) {
            sourcesAdapter.notifyItemChanged(index)
        }
    }

    override fun updateDeck(index: Int) {
        if (index in 0 until decksAdapter.items.size) {
            decksAdapter.notifyItemChanged(index)
        }
    }

    /**
     * The whole deck list is replaced and redrawn. Single rows are refreshed through updateDeck.
     */
    override fun setDecks(decks: List<SelectableDeckModel>) {
        decksAdapter.items = decks
        decksAdapter.notifyDataSetChanged()
        decksRecyclerView.setVisible(decks.isNotEmpty())
        emptyDecksView.setVisible(decks.isEmpty())
    }

    override fun showAllSourcesFragment(category: String, handlerTag: Int) {
        replaceContentFragment(AllSourcesFragment.newInstance(category, handlerTag), true)
    }

    override fun showAllPublicDecksFragment(category: String, handlerTag: Int) {
        replaceContentFragment(AllPublicDecksFragment.newInstance(category, handlerTag), true)
    }

    override fun showSearchFragment() {
        replaceContentFragment(SourceSearchFragment.newInstance(SourceSearchFragmentAdapter.TAB_INDEX_URLS), true)
    }

    private fun showStateView(showIndex: Int) {
        // Any index other than 0, 1 or 2 returns early and leaves the current visibility
        // unchanged.
        if (showIndex !in 0 until 3) return
        stateViews?.run {
            // A slot is visible only when its index equals showIndex. For example, showError
            // passes 1, which hides progressBarView and contentLayout and shows badConnectionView.
            for (index in 0..size - 1) {
                val stateView = this[index]
                stateView?.setVisible(index == showIndex)
            }
        }
    }

    private var stateViews: Array<View?>? = null

    override fun onDestroyView() {
        // The array is dropped so it does not keep references to views that are being destroyed.
        // Later state calls then do nothing.
        stateViews = null
        super.onDestroyView()
    }
}
