/*
 * Supplies the pages of the tabs screen, each a BrowserTabsFragment whose mode is the page index.
 * Titles are read from titleResIds in the same order, so the list's length sets the page count and
 * its order must follow the mode numbering.
 */
package com.bravebex.evry.presentation.browser.tabs

import android.content.Context
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

import com.bravebex.evry.R

class BrowserTabsPagerAdapter(
    fm: FragmentManager,
    val context: Context
) : FragmentPagerAdapter(fm) {

    private val titleResIds: List<Int> = listOf(
        R.string.flat_browser_tab_normal_mode,
        R.string.flat_browser_tab_stealth_mode
    )

    override fun getItem(position: Int): BrowserTabsFragment {
        return BrowserTabsFragment.newInstance(position)
    }

    override fun getPageTitle(position: Int): String? {
        return context.getString(titleResIds[position])
    }

    override fun getCount() = titleResIds.size
}
