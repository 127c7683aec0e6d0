/*
 * Supplies a single reactions tab to a ViewPager for the held profile, taking the tab title from
 * string resources.
 */
package com.bravebex.flat.adapters

import android.content.Context
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import com.bravebex.evry.R
import com.bravebex.flat.fragments.ProfileReactionsFragment
import com.bravebex.networking.model.ProfileItem

class ProfileFragmentAdapter(
        fm: FragmentManager,
        val context: Context,
        var profile: ProfileItem
) :
        FragmentPagerAdapter(fm) {

    /**
     * Only REACTIONS_TAB exists, and with getCount at 1 any other position throws. The fragment is
     * built from the current profile when the pager first asks for it.
     */
    override fun getItem(position: Int): Fragment = when (position) {
        REACTIONS_TAB -> ProfileReactionsFragment.newInstance(profile)
        else -> throw IllegalStateException("Unknown fragment's type $position")
    }

    override fun getCount() = 1

    override fun getPageTitle(position: Int): CharSequence = when (position) {
        // Unknown positions get an empty title instead of throwing.
        REACTIONS_TAB -> context.getString(R.string.flat_tab_reactions_title)
        else -> ""
    }

    companion object {
        const val REACTIONS_TAB = 0
    }
}
