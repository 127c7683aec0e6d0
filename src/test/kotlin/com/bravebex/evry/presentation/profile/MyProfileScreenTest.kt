package com.bravebex.evry.presentation.profile

import android.support.v4.app.FragmentActivity
import android.view.View
import android.widget.TextView
import com.bravebex.auth.interactors.ProfileInteractor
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

/**
 * The profile tab of the signed-in user: it shows the user, and its rows open settings and bookmarks.
 */
@RunWith(RobolectricTestRunner::class)
class MyProfileScreenTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun startBackend() = AppHost.useLocalBackend()
    }

    @Test
    fun hubShowsTheUserAndOpensSettingsAndBookmarks() {
        val activity = AppHost.launchApp() as FragmentActivity
        ProfileScreens.navigate("MY_PROFILE")
        val hub = ProfileScreens.current(activity) as MyProfileFragment
        assertEquals(ProfileScreens.instance(ProfileInteractor::class.java).getProfile()!!.username,
            hub.view!!.findViewById<TextView>(R.id.myNameTextView).text.toString())

        hub.view!!.findViewById<View>(R.id.settingsMenuItem).performClick()
        AppHost.idle()
        assertTrue(ProfileScreens.current(activity) is SettingsFragment)

        activity.onBackPressed()
        AppHost.idle()
        val back = ProfileScreens.current(activity) as MyProfileFragment
        back.view!!.findViewById<View>(R.id.bookmarksMenuItem).performClick()
        AppHost.idle()
        assertTrue(ProfileScreens.current(activity) is PrivateSavesFragment)
    }
}
