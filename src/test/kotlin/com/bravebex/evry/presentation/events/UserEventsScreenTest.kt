package com.bravebex.evry.presentation.events

import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import com.bravebex.evry.R
import com.bravebex.evry.model.data.local.entity.UserEvent
import com.bravebex.evry.presentation.events.adapter.UserEventsAdapter
import com.bravebex.evry.presentation.profile.ProfileScreens
import com.bravebex.flat.AppHost
import com.bravebex.flat.BackendUser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The notifications tab: another user's follow reaches the inbox, and marking all read is stored
 * on the server and in the local database the list observes.
 */
@RunWith(RobolectricTestRunner::class)
class UserEventsScreenTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun startBackend() = AppHost.useLocalBackend()
    }

    @Test
    fun followByAnotherUserShowsInTheInboxAndMarkAllReadIsKept() {
        val activity = AppHost.launchApp() as FragmentActivity
        val other = BackendUser.register().apply { follow(BackendUser.of(ProfileScreens.appToken())) }.id

        ProfileScreens.navigate("NOTIFICATIONS")
        val inbox = ProfileScreens.current(activity) as UserEventsFragment
        val adapter = inbox.view!!.findViewById<RecyclerView>(R.id.recyclerView).adapter as UserEventsAdapter
        val event: UserEvent = adapter.items.single()
        assertEquals(other, event.creator.id)
        assertTrue(!event.wasRead)

        inbox.presenter.markAllEventsAsRead()
        AppHost.idle()

        assertEquals(listOf(event.id to true), adapter.items.map { it.id to it.wasRead })
        val stored = ProfileScreens.call("GET", "/v4/events", ProfileScreens.appToken()).asJsonArray
        assertTrue(stored.single().asJsonObject.get("isRead").asBoolean)
    }
}
