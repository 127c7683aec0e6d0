/*
 * Provides a two-page tutorial pager. The adapter reports a fixed count of two and builds a new
 * tutorial fragment whenever the pager asks for a position.
 */
package com.bravebex.flat.adapters

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

import com.bravebex.flat.fragments.CrawlerPageRequirementsTutorialFragment
import com.bravebex.flat.fragments.PressCreateFeedTutorialFragment

class CrawlerTutorialAdapter(fragmentManager: FragmentManager) : FragmentPagerAdapter(fragmentManager) {
    override fun getCount(): Int {
        return SCREENS_NUMBER
    }

    override fun getItem(position: Int): Fragment {
        // Position 0 is the page-requirements screen and 1 is the create-feed prompt. Any other
        // position falls back to the first screen.
        return when (position) {
            0 -> CrawlerPageRequirementsTutorialFragment.newInstance()
            1 -> PressCreateFeedTutorialFragment.newInstance()
            else -> {
                CrawlerPageRequirementsTutorialFragment.newInstance()
            }
        }
    }

    companion object {
        val SCREENS_NUMBER = 2
    }
}
