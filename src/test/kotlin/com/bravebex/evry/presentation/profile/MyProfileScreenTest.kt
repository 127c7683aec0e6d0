/*
 * Launches the app as a guest and opens the profile hub. It checks the name row's sign-in text and
 * its start of LinkAccountsActivity, then uses the settings row, going back, and the bookmarks
 * row, each time reading the router's current fragment.
 */
package com.bravebex.evry.presentation.profile

import android.support.v4.app.FragmentActivity
import android.view.View
import android.widget.TextView
import com.bravebex.auth.linking.LinkAccountsActivity
import com.bravebex.evry.R
import com.bravebex.evry.presentation.settings.SettingsFragment
import com.bravebex.flat.AppHost
import com.bravebex.flat.fragments.PrivateSavesFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The profile tab of a guest: its name row reads "Sign in" and opens Link accounts; its rows open settings and
 * bookmarks.
 */
@RunWith(RobolectricTestRunner::class)
class MyProfileScreenTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun startBackend() = AppHost.useLocalBackend()
    }

    @Test
    fun guestHubOffersSignInAndOpensSettingsAndBookmarks() {
        val activity = AppHost.launchApp() as FragmentActivity
        ProfileScreens.navigate("MY_PROFILE")
        val hub = ProfileScreens.current(activity) as MyProfileFragment
        val name = hub.view!!.findViewById<TextView>(R.id.myNameTextView)
        assertEquals(activity.getString(R.string.flat_navigation_signin_title), name.text.toString())
        // Robolectric records the started activity instead of running it, and nextStartedActivity
        // reads it back.
        name.performClick()
        // component!! fails if the intent names no explicit component.
        assertEquals(LinkAccountsActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        // hub.view is used again here, which works because the guest-name click above opened no
        // new fragment.
        hub.view!!.findViewById<View>(R.id.settingsMenuItem).performClick()
        AppHost.idle()
        assertTrue(ProfileScreens.current(activity) is SettingsFragment)

        // Back returns to the profile hub. The current fragment is looked up again rather than
        // reusing hub.
        activity.onBackPressed()
        AppHost.idle()
        val back = ProfileScreens.current(activity) as MyProfileFragment
        back.view!!.findViewById<View>(R.id.bookmarksMenuItem).performClick()
        AppHost.idle()
        assertTrue(ProfileScreens.current(activity) is PrivateSavesFragment)
    }
}
