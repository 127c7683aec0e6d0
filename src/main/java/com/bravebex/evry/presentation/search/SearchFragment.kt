/*
 * Runs a search screen that pairs a SearchView with a tabbed ViewPager of result pages, a
 * Cursor-backed suggestion dropdown and a popup context menu. The arguments bundle from
 * createArguments carries the query text and the starting tab index. onCreate copies both into the
 * presenter before any view exists, then onViewCreated wires the views and hands the SearchView to
 * the presenter. The presenter drives the screen back through the view interface methods: search,
 * focus, showing or hiding the engine icon, and replacing the suggestion cursor.
 */
package com.bravebex.evry.presentation.search

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.database.Cursor
import android.support.constraint.ConstraintLayout
import android.support.constraint.ConstraintSet
import android.support.design.widget.TabLayout
import android.support.transition.ChangeBounds
import android.support.transition.Transition
import android.support.v4.view.ViewPager
import android.support.v7.widget.SearchView
import android.transition.AutoTransition
import android.transition.TransitionManager
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import com.arellomobile.mvp.presenter.InjectPresenter
import com.arellomobile.mvp.presenter.ProvidePresenter
import com.bravebex.evry.R
import com.bravebex.evry.components.menu.ContextMenuHeader
import com.bravebex.evry.components.menu.ContextMenuTextItem
import com.bravebex.evry.components.menu.ContextMenuWrapper
import com.bravebex.evry.model.data.local.BrowsingMode
import com.bravebex.evry.navigation.navigators.OnNavigationButtonClickListener
import com.bravebex.evry.navigation.navigators.SharedElementProvider
import com.bravebex.evry.presentation.base.BaseMoxyFragment
import com.bravebex.evry.presentation.navigation.BottomNavigationFragment
import com.bravebex.flat.utils.ViewTools
import com.bravebex.main.setSearchTextSizeAndHintIcon
import com.bravebex.main.setSearchViewBackground
import com.bravebex.main.getDimension
import io.michaelrocks.lightsaber.getInstance

class SearchFragment :
    BaseMoxyFragment(),
    ViewPager.OnPageChangeListener,
    SearchView.OnSuggestionListener,
    OnNavigationButtonClickListener,
    SharedElementProvider,
    com.bravebex.evry.presentation.search.SearchView {

    override val contentResId: Int = R.layout.fragment_search

    @InjectPresenter
    lateinit var presenter: SearchPresenter

    /**
     * Read from the arguments on every access; empty when there are no arguments or no query key.
     */
    private val query: String
        get() = arguments?.getString(QUERY_KEY) ?: ""

    /**
     * Index of the tab to open first; 0 when there are no arguments, and Bundle.getInt also gives
     * 0 for a missing key.
     */
    private val type: Int
        get() = arguments?.getInt(TYPE_KEY) ?: 0

    /**
     * Built lazily, on first use in onViewCreated, so a context exists; uses childFragmentManager
     * so the tab fragments are nested in this one, and starts with the query from the arguments.
     */
    private val pagerAdapter: SearchFragmentAdapter by lazy {
        SearchFragmentAdapter(childFragmentManager, context).apply { query = this@SearchFragment.query }
    }

    /**
     * One 160 ms accelerating transition, shared by the show and hide engine-icon animations.
     */
    private val searchTransition: AutoTransition = AutoTransition().apply {
        setDuration(160L)
        setInterpolator(AccelerateInterpolator())
    }

    /**
     * Reused by both icon methods; each call clones the live layout first, so constraints from an
     * earlier call do not linger.
     */
    private val constraintSet: ConstraintSet = ConstraintSet()

    /**
     * Starts without data; setSuggestionsCursor swaps its cursor in later.
     */
    private val suggestionsAdapter: SuggestionsCursorAdapter by lazy {
        SuggestionsCursorAdapter(context)
    }

    @ProvidePresenter
    fun providePresenter(): SearchPresenter = appInjector.getInstance(SearchPresenter::class)

    override fun showContextMenu(
            canGoBack: Boolean,
            canGoForward: Boolean,
            canRefresh: Boolean
    ) {
        createContextMenu(canGoBack, canGoForward, canRefresh).show()
    }

    /**
     * Runs after super.onCreate, because presenter is lateinit and reading it before it is set
     * throws.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter.query = query
        presenter.position = type
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        appInjector.injectMembers(this)

        view.findViewById<SearchView>(R.id.searchView).run {
            setSearchTextSizeAndHintIcon(
                ViewTools.getThemeDimension(context!!, R.attr.searchViewTextSize),
                ViewTools.getThemeDimension(context!!, R.attr.searchViewHintIconSize),
                ViewTools.getThemeReference(context, R.attr.searchViewHintIcon)
            )
            setSearchViewBackground(R.drawable.flat_searchview_background, getDimension(R.dimen.flat_search_plate_height).toInt(), true)
            // Passing false fills in the restored text without submitting it.
            setQuery(arguments?.getString(QUERY_KEY), false)
            // Grows or shrinks the bottom bar with focus; the cast throws ClassCastException
            // unless the parent fragment is a BottomNavigationFragment.
            setOnFocusChangeListener { _, hasFocus ->
                (parentFragment as BottomNavigationFragment).manageBottomBarHeight(hasFocus)
            }
        }

        view.findViewById<ImageView>(R.id.menuButton).setOnClickListener { presenter.onContextMenuClick() }
        // The presenter gets the SearchView itself and takes its input from it.
        presenter.searchByObservable(view.findViewById(R.id.searchView))
        view.findViewById<SearchView>(R.id.searchView).suggestionsAdapter = suggestionsAdapter
        view.findViewById<SearchView>(R.id.searchView).setOnSuggestionListener(this)

        // A limit of 5 keeps up to five pages on each side alive, so nearby tabs are not rebuilt
        // while swiping; setCurrentItem without smooth scroll jumps straight to the starting tab.
        view.findViewById<ViewPager>(R.id.pagerView).run {
            adapter = pagerAdapter
            offscreenPageLimit = 5
            addOnPageChangeListener(this@SearchFragment)
            setCurrentItem(type, false)
        }
        // The tabs take their titles and selection from the pager and its adapter.
        view.findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(view.findViewById(R.id.pagerView))

        // transitionName exists only from API 21, and it tags the view that getSharedElement
        // returns.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            view.findViewById<SearchView>(R.id.searchView).transitionName = "TRANSITION_NAME_SEARCH_VIEW"
        }
    }

    override fun onStart() {
        super.onStart()
        // Posting defers the keyboard check until the view is attached and laid out, so the focus
        // request has a laid-out target.
        view?.post { presenter.showKeyboardIfNeed() }
    }

    /**
     * Builds a new popup on each call, anchored to the menu button; every action dismisses it
     * after acting, and refresh stays local by reloading the pager tabs.
     */
    private fun createContextMenu(canGoBack: Boolean, canGoForward: Boolean, canRefresh: Boolean): ContextMenuWrapper =
        ContextMenuWrapper(context, R.layout.menu_context_search, view!!.findViewById(R.id.menuButton)).apply {
            layout.findViewById<ContextMenuHeader>(R.id.menuHeader).run {
                setBack(canGoBack) {
                    presenter.goBack()
                    popup.dismiss()
                }
                setForward(canGoForward) {
                    presenter.goForward()
                    popup.dismiss()
                }
                setRefresh(canRefresh) {
                    pagerAdapter.refreshTabs()
                    popup.dismiss()
                }
            }

            layout.findViewById<ContextMenuTextItem>(R.id.menuHistory).setOnClickListener {
                presenter.onShowBrowserHistory()
                popup.dismiss()
            }
            layout.findViewById<ContextMenuTextItem>(R.id.menuNewTab).setOnClickListener {
                presenter.onAddNewTabClick(BrowsingMode.NORMAL)
                popup.dismiss()
            }
            layout.findViewById<ContextMenuTextItem>(R.id.menuNewStealthTab).setOnClickListener {
                presenter.onAddNewTabClick(BrowsingMode.STEALTH)
                popup.dismiss()
            }
        }

    override fun onPageSelected(position: Int) {
        presenter.onPageChange(position)
    }

    /**
     * Only page selection is forwarded; these callbacks are required by the listener interface.
     */
    override fun onPageScrollStateChanged(state: Int) {}
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

    /**
     * Returning true marks the event as handled, so the SearchView does not run its own suggestion
     * handling, and highlighting an entry does not submit it.
     */
    override fun onSuggestionSelect(position: Int): Boolean = true

    /**
     * A tap, unlike a highlight, applies and submits the suggestion.
     */
    override fun onSuggestionClick(position: Int): Boolean = applySuggestion(position)

    /**
     * setQuery with true submits the text, and clearFocus fires the focus listener so the bottom
     * bar returns to its unfocused height; returning true stops SearchView's own suggestion
     * handling.
     */
    private fun applySuggestion(position: Int): Boolean {
        val suggestion = suggestionsAdapter.getItemText(position)
        view!!.findViewById<SearchView>(R.id.searchView).run {
            setQuery(suggestion, true)
            clearFocus()
        }
        return true
    }

    override fun onStop() {
        // Hides the keyboard before the fragment stops, while the activity is still reachable.
        baseActivity.hideKeyBoardIfOptions()
        super.onStop()
    }

    override fun search(query: String) {
        // Only the adapter's query changes; the tab pages take the new text from the adapter.
        pagerAdapter.query = query
    }

    /**
     * Does nothing when the view is gone; findFocus picks the focused inner child as the target
     * for the soft keyboard.
     */
    override fun focus() {
        view?.findViewById<SearchView>(R.id.searchView)?.run {
            requestFocus()
            (requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                .showSoftInput(findFocus(), InputMethodManager.SHOW_IMPLICIT)
        }
    }

    /**
     * Order matters: clone the current constraints, edit them, start the delayed transition, then
     * applyTo, so the change animates instead of jumping.
     */
    override fun showSearchEngineIcon() {
        constraintSet.apply {
            clone(view!!.findViewById<ConstraintLayout>(R.id.searchViewConstraintLayout))
            // Attach the search view's start to the end of the search engine icon
            connect(
                view!!.findViewById<SearchView>(R.id.searchView).id,
                ConstraintSet.START,
                view!!.findViewById<ImageView>(R.id.searchEngineIconImageView).id,
                ConstraintSet.END
            )
            // The search view's start moves to the icon's end and the icon fades to fully opaque.
            setAlpha(view!!.findViewById<ImageView>(R.id.searchEngineIconImageView).id, 1f)
        }
        TransitionManager.beginDelayedTransition(
                view!!.findViewById<ConstraintLayout>(R.id.searchViewConstraintLayout),
                searchTransition
        )
        constraintSet.applyTo(view!!.findViewById<ConstraintLayout>(R.id.searchViewConstraintLayout))
    }

    override fun hideSearchEngineIcon() {
        constraintSet.apply {
            clone(view!!.findViewById<ConstraintLayout>(R.id.searchViewConstraintLayout))
            // The search view's start is pinned back to the parent's start; the icon stays in the
            // layout but becomes fully transparent.
            connect(view!!.findViewById<SearchView>(R.id.searchView).id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
            setAlpha(view!!.findViewById<ImageView>(R.id.searchEngineIconImageView).id, 0f)
        }
        TransitionManager.beginDelayedTransition(
                view!!.findViewById<ConstraintLayout>(R.id.searchViewConstraintLayout),
                searchTransition
        )
        constraintSet.applyTo(view!!.findViewById<ConstraintLayout>(R.id.searchViewConstraintLayout))
    }

    override fun setSuggestionsCursor(cursor: Cursor?) {
        // swapCursor returns the previous cursor, which is closed here; passing null clears the
        // suggestions, and ?. skips the close when there was no earlier cursor.
        suggestionsAdapter.swapCursor(cursor)?.close()
    }

    override fun onNavigationButtonClicked() {
        // Same deferred keyboard check as in onStart.
        view?.post { presenter.showKeyboardIfNeed() }
    }

    override fun onBackPressed(): Boolean =
            presenter.onBackPressed()

    /**
     * The search view animates between screens, and ChangeBounds moves and resizes it.
     */
    override fun getSharedElement(): View = view!!.findViewById<SearchView>(R.id.searchView)
    override fun getSharedElementTransition(): Transition = ChangeBounds()

    companion object {
        private const val QUERY_KEY = "query"
        private const val TYPE_KEY = "type"

        // A null bundle is allowed; the query getter and type getter then fall back to empty text
        // and tab 0.
        fun newInstance(data: Bundle?) = SearchFragment().apply {
            arguments = data
        }

        // Builds the bundle that newInstance expects; the defaults open tab 0 with an empty query.
        fun createArguments(openType: Int = 0, query: String = "") = Bundle().apply {
            putInt(TYPE_KEY, openType)
            putString(QUERY_KEY, query)
        }
    }
}
