/*
 * Base class for events tagged with an integer fragment type. The companion constants define five
 * codes, 0 through 4, but the constructor accepts any Int.
 */
package com.bravebex.flat.events.tutorial

abstract class FragmentTypeEvent(val fragmentType: Int) {
    companion object {
        const val FEED_FRAGMENT = 0
        const val HOME_FRAGMENT = 1
        const val RESOURCE_LIST_FRAGMENT = 2
        const val DECK_LIST_FRAGMENT = 3
        const val SOCIAL_BROWSER_ARTICLE_FRAGMENT = 4
    }
}
