package com.bravebex.flat.fragments

import android.support.v4.app.FragmentActivity
import android.view.View
import android.widget.TextView
import com.bravebex.evry.R
import com.bravebex.evry.presentation.profile.ProfileScreens
import com.bravebex.flat.AppHost
import com.bravebex.flat.BackendUser
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Another user's profile: it shows that user, and its follow button makes the signed-in user a
 * follower.
 */
@RunWith(RobolectricTestRunner::class)
class ProfileScreenTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun startBackend() = AppHost.useLocalBackend()
    }

    @Test
    fun otherUsersProfileShowsThemAndFollowIsStored() {
        val activity = AppHost.launchApp() as FragmentActivity
        val other = BackendUser.register().id
        ProfileScreens.showWindow(activity)
        ProfileScreens.navigate("PROFILE", ProfileFragment.createArguments(other))
        val profile = ProfileScreens.current(activity) as ProfileFragment
        val info = profile.view!!.findViewById<View>(R.id.otherUserInfoLayout)
        assertEquals(View.VISIBLE, info.visibility)
        val name = info.findViewById<TextView>(R.id.usernameTextView)
        assertEquals("guest-$other", name.text.toString())

        info.findViewById<View>(R.id.followButton).performClick()
        AppHost.idle()

        assertEquals(View.VISIBLE, info.findViewById<View>(R.id.unfollowButton).visibility)
        assertEquals(listOf(ProfileScreens.appUserId()), ProfileScreens.call("GET", "/v4/users/$other/followers",
            ProfileScreens.appToken()).asJsonArray.map { it.asJsonObject.get("_id").asString })
    }
}
