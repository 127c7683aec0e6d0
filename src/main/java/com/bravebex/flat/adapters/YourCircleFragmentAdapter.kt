/*
 * Supplies a three-tab pager of connection lists, with tab titles taken from string resources.
 * Each time a page is instantiated, its fragment's tag is recorded, so callers can later fetch the
 * live fragment through getFragment. That lookup only succeeds once instantiateItem has run for
 * that position.
 */
package com.bravebex.flat.adapters

import android.content.Context
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.view.ViewGroup
import com.bravebex.evry.R
import com.bravebex.flat.fragments.UserConnectionListFragment

/**
 * The manager is kept as a property because getFragment looks fragments up in it by tag.
 */
class YourCircleFragmentAdapter(
        val fragmentManager: FragmentManager,
        context: Context): FragmentPagerAdapter(fragmentManager) {

    companion object {
        const val TABS_COUNT = 3

        const val TAB_INDEX_BUDDIES = 0
        const val TAB_INDEX_FOLLOWING = 1
        const val TAB_INDEX_FOLLOWERS = 2
    }

    /**
     * The order must match the TAB_INDEX constants, because getPageTitle indexes this array
     * directly.
     */
    val titles : Array<String> = arrayOf(
            context.resources.getString(R.string.flat_buddies_title),
            context.resources.getString(R.string.flat_following_title),
            context.resources.getString(R.string.flat_followers_title)
    )

    /**
     * One slot per tab, filled by instantiateItem. A slot stays empty until its page has been
     * created.
     */
    val tags : Array<String> = Array(TABS_COUNT) { "" }

    override fun getItem(position: Int): Fragment {
        // Connection types passed to the list fragment: 1 buddies, 2 following, 3 followers, 0 otherwise
        return when(position) {
            TAB_INDEX_BUDDIES -> UserConnectionListFragment
                    .newInstance(UserConnectionListFragment.CONNECTIONS_TYPE_BUDDIES)
            TAB_INDEX_FOLLOWING -> UserConnectionListFragment
                    .newInstance(UserConnectionListFragment.CONNECTIONS_TYPE_FOLLOWING)
            TAB_INDEX_FOLLOWERS -> UserConnectionListFragment
                    .newInstance(UserConnectionListFragment.CONNECTIONS_TYPE_FOLLOWERS)
            else -> UserConnectionListFragment
                    .newInstance(UserConnectionListFragment.CONNECTIONS_TYPE_ALL)
        }
    }

    override fun getPageTitle(position: Int): CharSequence {
        return titles[position]
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // The superclass may return a fragment the manager already holds, so the tag is captured
        // again on every call and covers recreated fragments too.
        val fragment = super.instantiateItem(container, position)
        tags[position] = (fragment as? Fragment)?.tag ?: ""
        return fragment
    }

    override fun getCount(): Int {
        return TABS_COUNT
    }

    /**
     * Position must be 0 to 2, or the tags lookup throws.
     */
    fun getFragment(position: Int): UserConnectionListFragment? {
        val tag = tags[position]
        return fragmentManager.findFragmentByTag(tag) as? UserConnectionListFragment
    }
}
