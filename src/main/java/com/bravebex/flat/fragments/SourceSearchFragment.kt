/*
 * Builds a source search screen with a search box, a tabbed pager of results and a pair of
 * floating action buttons that expand and collapse. The creation arguments carry the starting
 * query and tab index. onCreate hands them to the presenter, and onViewCreated uses them to fill
 * the search box and pick the first page. Typed text goes through a 500 ms debounce into
 * presenter.onQueryChange, while the other overrides carry out the SourceSearchView calls. The
 * query subscription runs from onViewCreated to onDestroyView, and the window's soft input mode is
 * replaced from onStart until onStop.
 */
package com.bravebex.flat.fragments

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.support.v4.view.ViewPager
import android.view.View
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.view.inputmethod.InputMethodManager
import com.bravebex.evry.R
import com.bravebex.flat.adapters.SourceSearchFragmentAdapter
import com.bravebex.flat.presenters.SourceSearchPresenter
import com.bravebex.flat.utils.ViewTools
import com.bravebex.flat.views.SourceSearchView
import com.bravebex.main.clear
import com.bravebex.main.setSearchTextSize
import com.bravebex.main.toObservable
import io.michaelrocks.lightsaber.getInstance
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.fragment_source_search.*
import java.util.concurrent.TimeUnit

class SourceSearchFragment : SelectableSourcesContentFragment<SourceSearchView, SourceSearchPresenter>(), SourceSearchView {
    /**
     * True while webFAB and its label are expanded. toggleFAB and closeFAB flip it, and
     * setFABVisibility reads it so webFAB is only shown or hidden while expanded.
     */
    private var fabExpanded: Boolean = false
    private var queryDisposable: Disposable? = null
    /**
     * Mode the window had before onStart forced adjust-nothing, so onStop can put it back.
     */
    private var savedSoftInputMode: Int = 0

    private val rotateForwardAnimation by lazy { AnimationUtils.loadAnimation(context, R.anim.fab_rotate_forward) }
    private val rotateBackwardAnimation by lazy { AnimationUtils.loadAnimation(context, R.anim.fab_rotate_backward) }
    private val openAnimation by lazy { AnimationUtils.loadAnimation(context, R.anim.fab_open) }
    private val closeAnimation by lazy { AnimationUtils.loadAnimation(context, R.anim.fab_close) }
    /**
     * Loaded from the same resources as openAnimation and closeAnimation, but as separate objects,
     * so the label and webFAB each run their own Animation.
     */
    private val openLabelAnimation by lazy { AnimationUtils.loadAnimation(context, R.anim.fab_open) }
    private val closeLabelAnimation by lazy { AnimationUtils.loadAnimation(context, R.anim.fab_close) }

    override val baseView: SourceSearchFragment
        get() = this

    override val contentResId: Int
        get() = R.layout.fragment_source_search

    override fun createPresenter(): SourceSearchPresenter = appInjector.getInstance(SourceSearchPresenter::class)

    override fun needToolbar(): Boolean {
        return true
    }

    override fun needsUpButton(): Boolean {
        return true
    }

    override fun shouldShowDeckStatusBar(): Boolean {
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // With no arguments, the presenter's query and position are left as they were.
        arguments?.let {
            presenter.query = it.getString(QUERY_KEY)
            presenter.position = it.getInt(ARG_TYPE)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        searchView.setSearchTextSize(ViewTools.getThemeDimension(searchView.context, R.attr.searchViewTextSize))
        searchView.setQuery(arguments?.getString(QUERY_KEY), false)
        // Fast typing of "n", "ne", "new" yields only "new" once 500 ms pass with no change.
        // Deleting and retyping back to "new" is then dropped by distinctUntilChanged. debounce
        // emits on RxJava's computation scheduler, so observeOn brings the result back to the main
        // thread.
        queryDisposable = searchView
            .toObservable()
            .debounce(500, TimeUnit.MILLISECONDS)
            .distinctUntilChanged()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { presenter.onQueryChange(it) }

        pagerView.adapter = adapter
        pagerView.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            override fun onPageSelected(position: Int) {
                presenter.onPageChange(position)
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })
        // Without arguments the pager opens on the URLs tab. The listener is registered first, so
        // jumping to another tab here also reaches presenter.onPageChange.
        pagerView.setCurrentItem(arguments?.getInt(ARG_TYPE) ?: SourceSearchFragmentAdapter.TAB_INDEX_URLS, false)
        tabLayout.setupWithViewPager(pagerView)

        addFAB.setOnClickListener { presenter.onAddFABClick() }
        webFAB.setOnClickListener { presenter.onWebFABClick() }
        // Tapping the label does the same as tapping webFAB.
        webFABLabelView.setOnClickListener { presenter.onWebFABClick() }
    }

    override fun onStart() {
        super.onStart()
        // Read before the override below, otherwise the saved value would be adjust-nothing
        // itself.
        savedSoftInputMode = baseActivity.window.attributes.softInputMode
        baseActivity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
        // Posted to this thread's looper, so the keyboard check runs after onStart and the rest of
        // the current message finish.
        Handler().post { presenter.showKeyboardIfNeed() }
    }

    override fun onStop() {
        baseActivity.window.setSoftInputMode(savedSoftInputMode)
        baseActivity.hideKeyBoardIfOptions()
        super.onStop()
    }

    override fun search(query: String) {
        adapter.query = query
    }

    override fun focus() {
        searchView.requestFocus()
        val imgr = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // findFocus returns the focused child inside the search view, which is the view the
        // keyboard is shown for.
        imgr.showSoftInput(searchView.findFocus(), InputMethodManager.SHOW_IMPLICIT)
    }

    override fun setFABVisibility(visible: Boolean) {
        if (!visible) {
            addFAB.hide()
            if (fabExpanded) {
                webFAB.hide()
            }
        } else {
            addFAB.show()
            if (fabExpanded) {
                webFAB.show()
            }
        }
    }

    /**
     * Collapsing is handed to closeFAB. Expanding rotates addFAB, fades in webFAB and its label,
     * and makes webFAB clickable.
     */
    override fun toggleFAB() {
        if (fabExpanded) {
            closeFAB()
        } else {
            addFAB.startAnimation(rotateForwardAnimation)
            webFABLabelView.startAnimation(openLabelAnimation)
            webFAB.startAnimation(openAnimation)
            webFAB.isClickable = true
            fabExpanded = true
        }
    }

    override fun closeFAB() {
        // Does nothing when already collapsed, so repeated calls never replay the close animation.
        if (fabExpanded) {
            addFAB.startAnimation(rotateBackwardAnimation)
            webFABLabelView.startAnimation(closeLabelAnimation)
            webFAB.startAnimation(closeAnimation)
            webFAB.isClickable = false
            fabExpanded = false
        }
    }

    override fun showRssSearchFragment(url: String) {
        replaceContentFragment(RssSearchFragment.newInstance(url), true)
    }

    /**
     * This screen shows no progress indicator, so both progress calls do nothing.
     */
    override fun showProgress() {}

    override fun hideProgress() {}

    override fun onDestroyView() {
        searchView.clear()
        // Disposed before the view is torn down so no debounced query reaches the presenter
        // afterwards. Nulled so a recreated view subscribes afresh.
        queryDisposable?.dispose()
        queryDisposable = null
        super.onDestroyView()
    }

    /**
     * Created once per fragment instance and reused across view recreation. It starts with the
     * argument query, or "" when none is given.
     */
    private val adapter by lazy {
        SourceSearchFragmentAdapter(childFragmentManager, context).apply { query = arguments?.getString(QUERY_KEY) ?: "" }
    }

    companion object {
        private const val QUERY_KEY = "query"
        private const val ARG_TYPE = "type"

        /**
         * openType becomes the starting tab index, and query defaults to "" when omitted.
         */
        fun newInstance(openType: Int, query: String = ""): SourceSearchFragment {
            return SourceSearchFragment().apply {
                arguments = Bundle().apply {
                    putInt(ARG_TYPE, openType)
                    putString(QUERY_KEY, query)
                }
            }
        }
    }
}
