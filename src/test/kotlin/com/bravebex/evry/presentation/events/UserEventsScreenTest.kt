/*
 * Signs in by phone, posts a comment on a local page, then has a second user, registered straight
 * with the backend, follow the app's user and reply to that comment, which gives the inbox two
 * events. The notifications screen is then checked through its adapter items and row texts. All
 * events are marked read through the presenter, and both the adapter and the server are checked.
 * Last, the follow-back button and the reply row are tried. Every step shares one activity and
 * depends on the steps before it.
 */
package com.bravebex.evry.presentation.events

import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import com.bravebex.evry.R
import com.bravebex.evry.presentation.browser.BrowserScreens
import com.bravebex.evry.presentation.browser.SocialUrlViewerFragment
import com.bravebex.evry.presentation.comments.CommentsInputLayout
import com.bravebex.evry.presentation.events.adapter.UserEventsAdapter
import com.bravebex.evry.presentation.profile.ProfileScreens
import com.bravebex.flat.AppHost
import com.bravebex.flat.BackendUser
import com.bravebex.flat.JobScreens
import com.bravebex.networking.pulse.components.url.UrlUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/**
 * The notifications tab: another user's follow and reply to my comment reach the inbox, named and
 * worded; marking all read is stored on the server and in the local database the list observes; the
 * follower is followed back from the row, and the reply's row opens the page it was made on.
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
        val activity = JobScreens.linkPhone() as FragmentActivity
        val page = BrowserScreens.pageUrl("gardens")
        BrowserScreens.openPage(activity, page, needOpenComments = true)
        val input = activity.findViewById<CommentsInputLayout>(R.id.commentsInputLayout)
        input.findViewById<EditText>(R.id.editText).setText("Basil grows fast")
        // The click is made directly, and idle lets the comment post before the other user replies
        // to it.
        input.findViewById<View>(R.id.sendCommentButton).performClick()
        AppHost.idle()
        // The follow targets the app's own user, who is found by the token the app holds.
        val other = BackendUser.register().apply { follow(BackendUser.of(ProfileScreens.appToken())) }
        // The resource id comes from the page link through UrlUtil, so the reply is attached to
        // the page the comment was posted on.
        other.replyToLatestComment(UrlUtil.generateResourceIdByLink(page), "Mint too")
        val name = other.profile().getString("username")

        ProfileScreens.navigate("NOTIFICATIONS")
        val inbox = ProfileScreens.current(activity) as UserEventsFragment
        val list = inbox.view!!.findViewById<RecyclerView>(R.id.recyclerView)
        val adapter = list.adapter as UserEventsAdapter
        // Both events must come from the other user, and none may be read yet.
        assertEquals(listOf(other.id, other.id), adapter.items.map { it.creator.id })
        assertTrue(adapter.items.none { it.wasRead })
        JobScreens.layOut(activity)
        val texts = JobScreens.texts(list)
        // The reply row reads name, verb, text, then the page host 127.0.0.1. The trailing space
        // leaves the rest of the row, such as its time, unchecked.
        assertTrue(texts.toString(), texts.any { it.startsWith("$name commented: Mint too on 127.0.0.1 ") })
        assertTrue(texts.toString(), texts.any { it.startsWith("$name started to follow you ") })

        // The presenter is called directly rather than through a menu.
        inbox.presenter.markAllEventsAsRead()
        AppHost.idle()

        assertTrue(adapter.items.all { it.wasRead })
        // The server's copy is fetched over raw HTTP with the app's token, so this check does not
        // depend on the local database.
        val stored = ProfileScreens.call("GET", "/v4/events", ProfileScreens.appToken()).asJsonArray
        assertTrue(stored.all { it.asJsonObject.get("isRead").asBoolean })

        // Position 1 is taken as the follow event and position 0 as the reply, so the adapter must
        // list them in that order.
        val followBack = list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.followButton)
        assertTrue(followBack.isShown)
        followBack.performClick()
        AppHost.idle()
        // The toast must carry the follower's name, formatted into the string resource.
        assertEquals(activity.getString(R.string.flat_events_following_now_message, name), ShadowToast.getTextOfLatestToast())

        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        AppHost.idle()
        val browser = ProfileScreens.current(activity) as SocialUrlViewerFragment
        assertEquals(page, browser.view!!.findViewById<EditText>(R.id.urlEditText).text.toString())
    }
}
