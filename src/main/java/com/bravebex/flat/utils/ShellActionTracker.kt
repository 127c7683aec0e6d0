/*
 * Turns screen-creation notifications into analytics action names and forwards them to logAction
 * from FirebaseActionTracker. Matching uses only the class's simple name, so renaming one of the
 * listed screens stops its event without any error, and classes not listed log nothing.
 */
package com.bravebex.flat.utils

import android.content.Context
import com.bravebex.evry.presentation.browser.SocialUrlViewerFragment
import com.bravebex.evry.presentation.events.UserEventsFragment
import com.bravebex.evry.presentation.home.HomeFragment
import com.bravebex.evry.presentation.profile.MyProfileFragment
import com.bravebex.evry.presentation.search.SearchFragment
import com.bravebex.evry.presentation.settings.SettingsFragment
import com.bravebex.flat.activities.PlayerActivity
import com.bravebex.flat.fragments.CategoryInterestsFragment
import com.bravebex.flat.fragments.EditDiveFragment
import com.bravebex.flat.fragments.NewDeckFragment
import com.bravebex.flat.fragments.RssSearchFragment

class ShellActionTracker(context: Context): FirebaseActionTracker(context) {
    /**
     * Overrides the base implementation without calling super, so the base class's own
     * logClassCreation is not run for any class.
     */
    override fun logClassCreation(className: String) {
        val actionName: String? =
            when(className)
            {
                CategoryInterestsFragment::class.java.simpleName -> "open_onboarding_interests"
                EditDiveFragment::class.java.simpleName -> "open_edit_decks"
                UserEventsFragment::class.java.simpleName -> "open_notifications"
                MyProfileFragment::class.java.simpleName -> "open_my_profile"
                SearchFragment::class.java.simpleName -> "open_search_screen"
                SettingsFragment::class.java.simpleName -> "open_settings"
                SocialUrlViewerFragment::class.java.simpleName -> "open_article_view"
                PlayerActivity::class.java.simpleName -> "open_video_player"
                NewDeckFragment::class.java.simpleName -> "open_new_deck_screen"
                RssSearchFragment::class.java.simpleName -> "open_rss_browser"
                HomeFragment::class.java.simpleName -> "open_home_screen"
                else -> null
            }
        // Unmatched class names yield null and are dropped rather than logged under a generic
        // name.
        if(actionName != null) logAction(actionName)
    }
}
