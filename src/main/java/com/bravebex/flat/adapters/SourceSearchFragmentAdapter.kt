/*
 * Supplies a two-tab pager of search result list fragments, one per source kind, each built with
 * the current query. When the pager instantiates a tab, the adapter records that fragment's tag,
 * so a later query change can be pushed to the fragments the fragment manager still holds. A query
 * set before any tab exists is only stored, and getItem passes it to each fragment it builds.
 */
package com.bravebex.flat.adapters

import android.content.Context
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.view.ViewGroup
import com.bravebex.evry.R
import com.bravebex.flat.fragments.SourceSearchResultListFragment

class SourceSearchFragmentAdapter(
    val fragmentManager: FragmentManager,
    context: Context
) : FragmentPagerAdapter(fragmentManager) {

    companion object {
        const val TABS_COUNT = 2

        const val TAB_INDEX_DECK = 0
        const val TAB_INDEX_URLS = 1
    }

    // Fragment tags assigned by the pager, used to find the live tab fragments
    private val tabTags = Array(TABS_COUNT) { "" }

    private val tabTitles: Array<String> = Array(TABS_COUNT) {
        with(context.resources) {
            when (it) {
                TAB_INDEX_DECK -> getString(R.string.flat_search_tabs_title_decks)
                TAB_INDEX_URLS -> getString(R.string.flat_search_tabs_title_url)
                else -> ""
            }
        }
    }

    /**
     * An equal string is ignored, so repeating the same query triggers no refresh. A new value is
     * stored first, then sent to each tab fragment found by tag; tabs not yet instantiated come
     * back null and are skipped.
     */
    var query = ""
        set(value) {
            if (value != field) {
                field = value
                getTabFragments().forEach { it?.setQuery(value) }
            }
        }

    override fun getPageTitle(position: Int): String {
        return tabTitles[position]
    }

    override fun getItem(position: Int): Fragment =
        when (position) {
            TAB_INDEX_DECK -> SourceSearchResultListFragment.newInstance(TAB_INDEX_DECK, query)
            TAB_INDEX_URLS -> SourceSearchResultListFragment.newInstance(TAB_INDEX_URLS, query)
            else -> SourceSearchResultListFragment.newInstance(TAB_INDEX_URLS, query)
        }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // super can return a fragment the manager restored rather than one from getItem, so the
        // tag is read from whatever comes back. A missing fragment stores an empty tag.
        val obj = super.instantiateItem(container, position)
        val fragment = obj as? Fragment

        tabTags[position] = fragment?.tag ?: ""

        return obj
    }

    override fun getCount(): Int = tabTags.size

    private fun getTabFragments(): List<SourceSearchResultListFragment?> {
        return tabTags.map {
            fragmentManager.findFragmentByTag(it) as? SourceSearchResultListFragment
        }
    }
}
