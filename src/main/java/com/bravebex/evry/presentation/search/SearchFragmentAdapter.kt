/*
 * Supplies the five search result tabs to a ViewPager. It builds each tab fragment with the
 * current query and passes query changes and refresh requests on to tabs that already exist.
 * instantiateItem records each fragment's tag, and getObservers looks fragments up by those tags,
 * so notifications reach only pages the pager has instantiated. A query set before a page exists
 * still applies, because getItem reads query when it creates that fragment.
 */
package com.bravebex.evry.presentation.search

import android.content.Context
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.view.ViewGroup

import com.bravebex.evry.R
import com.bravebex.evry.presentation.search.tab.images.ImagesListFragment
import com.bravebex.evry.presentation.search.tab.people.PeopleListFragment
import com.bravebex.evry.presentation.search.tab.resource.ResourceListFragment
import com.bravebex.evry.presentation.search.tab.text.TextListFragment
import com.bravebex.evry.presentation.search.tab.video.VideoListFragment

class SearchFragmentAdapter(val fragmentManager: FragmentManager,
                            context: Context) : FragmentPagerAdapter(fragmentManager) {

    /**
     * Titles are resolved once from resources. Indices 0..4 all match a branch, so the empty
     * fallback is never taken while TABS_COUNT stays 5.
     */
    private val tabTitles: Array<String> = Array(TABS_COUNT) {
        context.resources.run {
            when (it) {
                TAB_INDEX_WEB -> getString(R.string.flat_search_tabs_title_web)
                TAB_INDEX_IMAGES -> getString(R.string.flat_search_tabs_title_images)
                TAB_INDEX_VIDEO -> getString(R.string.flat_search_tabs_title_video)
                TAB_INDEX_PEOPLE -> getString(R.string.flat_search_tabs_title_people)
                TAB_INDEX_360 -> getString(R.string.flat_search_tabs_title_360)
                else -> ""
            }
        }
    }
    /**
     * Each entry stays null until the pager instantiates that position.
     */
    private val tabTags = arrayOfNulls<String>(TABS_COUNT)
    var query: String = ""
        set(value) {
            field = value
            // Tabs that are not found or do not implement QueryObserver come back as null, and the
            // safe call skips them.
            for (observer in getObservers()) {
                observer?.updateQuery(value)
            }
        }

    override fun getPageTitle(position: Int): String = tabTitles[position]

    /**
     * FragmentPagerAdapter calls this only when the manager holds no fragment for the position, so
     * an existing fragment is reused instead of being rebuilt with the current query.
     */
    override fun getItem(position: Int): Fragment {
        // The cast holds only because every tab class returned by createObserver is a Fragment; a
        // QueryObserver that is not a Fragment would throw ClassCastException.
        return createObserver(position) as Fragment
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val item = super.instantiateItem(container, position)
        // The tag is recorded on every instantiate, reused fragments included, so the tag lookup
        // keeps working after the manager recreates fragments.
        tabTags[position] = (item as? Fragment)?.tag.orEmpty()
        return item
    }

    fun refreshTabs() {
        for (observer in getObservers()) {
            observer?.refreshPage()
        }
    }

    /**
     * Positions outside 0..4 throw, which matches the range given by getCount.
     */
    private fun createObserver(position: Int): QueryObserver = when (position) {
        TAB_INDEX_WEB -> TextListFragment.newInstance(query)
        TAB_INDEX_IMAGES -> ImagesListFragment.newInstance(query)
        TAB_INDEX_VIDEO -> VideoListFragment.newInstance(query)
        TAB_INDEX_PEOPLE -> PeopleListFragment.newInstance(query)
        TAB_INDEX_360 -> ResourceListFragment.newInstance(query, TAB_INDEX_360)
        else -> throw IllegalArgumentException("No such position for tab")
    }

    private fun getObservers(): List<QueryObserver?> = tabTags
            .map { fragmentManager.findFragmentByTag(it) as? QueryObserver }

    interface QueryObserver {
        fun updateQuery(query: String)
        fun refreshPage()
    }

    override fun getCount(): Int = TABS_COUNT

    companion object {
        const val TABS_COUNT = 5

        const val TAB_INDEX_WEB = 0
        const val TAB_INDEX_IMAGES = 1
        const val TAB_INDEX_VIDEO = 2
        const val TAB_INDEX_PEOPLE = 3
        const val TAB_INDEX_360 = 4
    }
}
