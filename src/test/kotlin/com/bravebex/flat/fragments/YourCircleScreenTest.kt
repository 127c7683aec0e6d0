/*
 * Drives the circle screen against the local backend, which the companion starts once for the
 * whole class. Each test signs in through JobScreens.linkPhone and then sets up follow relations
 * directly at the backend with BackendUser, before any navigation, so they exist when the screens
 * load. It then opens MY_PROFILE before MY_CIRCLE, which gives back a profile to return to. The
 * lists are picked out of the circle fragment's child fragments by their connections-type argument
 * and are checked either through the adapter's items or through the texts laid out on screen.
 */
package com.bravebex.flat.fragments

import android.support.v4.app.FragmentActivity
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import com.bravebex.evry.R
import com.bravebex.evry.presentation.profile.MyProfileFragment
import com.bravebex.evry.presentation.profile.ProfileScreens
import com.bravebex.flat.AppHost
import com.bravebex.flat.JobScreens
import com.bravebex.flat.BackendUser
import com.bravebex.flat.adapters.UserConnectionsAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * My circle: the followers page lists a user who followed me, and back returns to my profile; the buddies page
 * lists only the followed users who follow back.
 */
@RunWith(RobolectricTestRunner::class)
class YourCircleScreenTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun startBackend() = AppHost.useLocalBackend()
    }

    @Test
    fun followersPageListsWhoFollowedMe() {
        val activity = JobScreens.linkPhone() as FragmentActivity
        // A freshly registered user follows the app's own user, who is found by the app's token;
        // only the new user's id is kept, as the one entry the followers list must show.
        val other = BackendUser.register().apply { follow(BackendUser.of(ProfileScreens.appToken())) }.id
        ProfileScreens.navigate("MY_PROFILE")

        ProfileScreens.navigate("MY_CIRCLE")
        val circle = ProfileScreens.current(activity) as YourCircleFragment
        // Page 2 of the pager holds the followers list; idling after the switch gives it a chance
        // to load before it is looked up.
        circle.view!!.findViewById<ViewPager>(R.id.pagerView).currentItem = 2
        AppHost.idle()
        // The followers list is the child fragment whose connections-type argument is 3; single
        // fails if none or several match.
        val followers = circle.childFragmentManager.fragments.filterIsInstance<UserConnectionListFragment>()
            .single { it.arguments!!.getInt(UserConnectionListFragment.ARG_KEY_CONNECTIONS_TYPE) == 3 }
        val adapter = followers.view!!.findViewById<RecyclerView>(R.id.recyclerView).adapter as UserConnectionsAdapter
        // Compared by uid, so the list must hold exactly the one follower and nobody else.
        assertEquals(listOf(other), adapter.items.map { it.uid })

        activity.onBackPressed()
        AppHost.idle()
        assertTrue(ProfileScreens.current(activity) is MyProfileFragment)
    }

    @Test
    fun buddiesPageListsOnlyWhoFollowsBack() {
        val activity = JobScreens.linkPhone() as FragmentActivity
        val me = BackendUser.of(ProfileScreens.appToken())
        // buddy follows me and is followed back below, while followed is only followed by me, so
        // only buddy meets the follow-back rule.
        val buddy = BackendUser.register().apply { follow(me) }
        val followed = BackendUser.register()
        me.follow(buddy)
        me.follow(followed)
        ProfileScreens.navigate("MY_PROFILE")

        ProfileScreens.navigate("MY_CIRCLE")
        // Type 1 picks the buddies list; no page switch is made, so that fragment is already among
        // the child fragments.
        val buddies = (ProfileScreens.current(activity) as YourCircleFragment).childFragmentManager.fragments
            .filterIsInstance<UserConnectionListFragment>()
            .single { it.arguments!!.getInt(UserConnectionListFragment.ARG_KEY_CONNECTIONS_TYPE) == 1 }
        // Lays out the activity so the recycler binds its rows before their texts are read.
        JobScreens.layOut(activity)
        val shown = JobScreens.texts(buddies.view!!.findViewById(R.id.recyclerView))
        // Rows name users as "guest-" plus their id; the whole text list is the failure message.
        assertTrue(shown.toString(), shown.contains("guest-${buddy.id}") && !shown.contains("guest-${followed.id}"))
    }
}
