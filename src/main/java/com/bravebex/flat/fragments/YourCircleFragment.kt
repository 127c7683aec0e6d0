package com.bravebex.flat.fragments

import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.support.v7.widget.SearchView
import android.view.View
import com.bravebex.evry.R
import com.bravebex.evry.presentation.base.OnBackPressedListener
import com.bravebex.flat.adapters.YourCircleFragmentAdapter
import com.bravebex.flat.presenters.YourCirclePresenter
import com.bravebex.flat.utils.ViewTools
import com.bravebex.flat.views.YourCircleView
import com.bravebex.infrastructure.FdLog
import com.bravebex.main.BaseMvpFragment
import com.bravebex.main.setSearchTextSizeAndHintIcon
import com.bravebex.main.setSearchViewBackground
import javax.inject.Inject
import kotlinx.android.synthetic.main.fragment_your_circle.*
import ru.terrakok.cicerone.Router

class YourCircleFragment : BaseMvpFragment<YourCircleView, YourCirclePresenter>(), OnBackPressedListener, YourCircleView {
    @Inject
    lateinit var router: Router

    override fun showProgress() {

    }

    override fun hideProgress() {

    }

    override val baseView: YourCircleView get() {
        return this
    }

    override fun createPresenter(): YourCirclePresenter {
        return YourCirclePresenter()
    }

    override fun getTitle(): CharSequence {
        return getString(R.string.flat_your_circle_title)
    }

    override fun getContentResId(): Int {
        return R.layout.fragment_your_circle
    }

    override fun needToolbar(): Boolean {
        return true
    }

    override fun needsUpButton(): Boolean {
        return true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Injection runs here, not in onAttach, so router is only set once the view exists;
        // onBackPressed relies on that.
        getAppInjector().injectMembers(this)
        // Up to three pages on each side stay alive, so switching tabs keeps their state instead
        // of recreating them.
        pagerView.offscreenPageLimit = 3
        pagerView.adapter = adapter
        pagerView.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                val fragment = adapter.getFragment(position)
                fragment?.let {
                    // Gives the newly selected page the current query, so each page matches the
                    // search box after a swipe; a null page is skipped.
                    fragment.setSearchText(StringBuilder(searchView.query.length).append(searchView.query).toString())
                }
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })
        // Runs after the adapter is set, so the tabs are built from the adapter's pages.
        tabLayout.setupWithViewPager(pagerView)
        // Any failure while styling or wiring the search view is only logged; the pager and tabs
        // above are already usable.
        try {
            searchView.queryHint = getString(R.string.flat_your_circle_search_hint)
            val searchViewTextSize = ViewTools.getThemeDimension(context, R.attr.searchViewTextSize)
            val searchViewHintIconSize = ViewTools.getThemeDimension(context, R.attr.searchViewHintIconSize)
            val searchViewHintIcon = ViewTools.getThemeReference(context, R.attr.searchViewHintIcon)
            searchView.setSearchTextSizeAndHintIcon(searchViewTextSize, searchViewHintIconSize, searchViewHintIcon)
            searchView.setSearchViewBackground(R.drawable.flat_searchview_background,
                context.resources.getDimension(R.dimen.flat_search_plate_height).toInt())
            searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                override fun onQueryTextSubmit(query: String?): Boolean {
                    val fragment = adapter.getFragment(pagerView.currentItem)
                    fragment?.let {
                        fragment.setSearchText(StringBuilder(searchView.query.length).append(searchView.query).toString())
                    }
                    searchView.clearFocus()
                    // True marks the submit as handled, so SearchView does not run its default
                    // action.
                    return true
                }

                override fun onQueryTextChange(newText: String?): Boolean {
                    val fragment = adapter.getFragment(pagerView.currentItem)
                    fragment?.let {
                        fragment.setSearchText(StringBuilder(searchView.query.length).append(searchView.query).toString())
                    }
                    // False leaves SearchView's default handling of text changes in place.
                    return false
                }
            })
        } catch (e: java.lang.Exception) {
            FdLog.e(TAG, e)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onBackPressed(): Boolean {
        // Unwinds the back stack to the "MY_PROFILE" screen, and true stops default back handling.
        router.backTo("MY_PROFILE")
        return true
    }

    /**
     * Built on first use in onViewCreated; child fragments keep pages scoped to this fragment.
     */
    private val adapter: YourCircleFragmentAdapter by lazy {
        YourCircleFragmentAdapter(childFragmentManager, context)
    }

    companion object {
        val TAG = "YourCircleFragment"
        fun newInstance() = YourCircleFragment()
    }
}
