package com.bravebex.flat.fragments

import android.support.v4.app.FragmentActivity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.bravebex.evry.R
import com.bravebex.evry.presentation.profile.ProfileScreens
import com.bravebex.flat.AppHost
import com.bravebex.flat.BackendUser
import com.bravebex.flat.JobScreens
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/**
 * J21 profiles: another user's profile shows that user and what they reacted to, and its follow button
 * makes a linked user a follower, as the profile shows when opened again (a guest is asked to link an
 * account instead), and its star a top friend; the user's own description, edited on their profile, is kept at
 * the backend.
 */
@RunWith(RobolectricTestRunner::class)
class ProfileScreenTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun startBackend() = AppHost.useLocalBackend()
    }

    /** Opens the other user's profile as the app's router does; returns its header. */
    private fun open(activity: FragmentActivity, other: String): View {
        ProfileScreens.navigate("PROFILE", ProfileFragment.createArguments(other))
        return (ProfileScreens.current(activity) as ProfileFragment).view!!.findViewById(R.id.otherUserInfoLayout)
    }

    @Test
    fun guestSeesWhatTheUserReactedToAndFollowAsksToLinkAnAccount() {
        val activity = AppHost.launchApp() as FragmentActivity
        // the guest declines Home's prompt to link an account
        JobScreens.tapDialogButton(DialogAction.NEGATIVE)
        val user = BackendUser.register()
        val other = user.id
        user.view("article:reacted-$other", JSONObject().put("title", "Rivers of the world"))
        user.react("article:reacted-$other", "like")
        val info = open(activity, other)
        assertEquals("guest-$other", info.findViewById<TextView>(R.id.usernameTextView).text.toString())
        // the Reactions list lists what the user reacted to
        JobScreens.layOut(activity)
        val reactions = JobScreens.texts(ProfileScreens.current(activity).view!!)
        assertTrue(reactions.toString(), reactions.contains("Rivers of the world"))

        info.findViewById<View>(R.id.followButton).apply { assertTrue(isShown) }.performClick()
        AppHost.idle()

        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        assertTrue(dialog.isShowing)
        assertEquals(activity.getString(R.string.base_link_account_dialog_title), dialog.titleView.text.toString())
        assertEquals(0, ProfileScreens.call("GET", "/v4/users/$other/followers", ProfileScreens.appToken()).asJsonArray.size())
    }

    @Test
    fun otherUsersProfileShowsThemAndFollowIsStored() {
        val activity = JobScreens.linkPhone() as FragmentActivity
        val other = BackendUser.register().id
        val info = open(activity, other)
        assertEquals(View.VISIBLE, info.visibility)

        info.findViewById<View>(R.id.followButton).apply { assertTrue(isShown) }.performClick()
        AppHost.idle()

        assertEquals(View.VISIBLE, info.findViewById<View>(R.id.unfollowButton).visibility)
        assertEquals(listOf(ProfileScreens.appUserId()), ProfileScreens.call("GET", "/v4/users/$other/followers",
            ProfileScreens.appToken()).asJsonArray.map { it.asJsonObject.get("_id").asString })
        // opened again, the profile reads from the backend that the user is followed
        val again = open(activity, other)
        assertTrue(JobScreens.texts(again).toString(), JobScreens.texts(again).contains(activity.getString(R.string.flat_following_title)))
    }

    /** The star on a followed user's profile makes them a top friend, kept at the backend and shown when opened again. */
    @Test
    fun topFriendStarIsKeptAndShownAfterReopening() {
        val activity = JobScreens.linkPhone() as FragmentActivity
        val other = BackendUser.register()
        BackendUser.of(ProfileScreens.appToken()).follow(other)
        open(activity, other.id).findViewById<View>(R.id.topFriendStarButton).apply { assertTrue(isShown) }.performClick()
        AppHost.idle()

        val star = open(activity, other.id).findViewById<View>(R.id.topFriendStarButton)
        assertTrue(star.isShown && star.isActivated)
        assertTrue(ProfileScreens.call("GET", "/v4/users/me/relationships/${other.id}", ProfileScreens.appToken())
            .asJsonObject.get("isTopFriend").asBoolean)
    }

    @Test
    fun ownDescriptionEditIsKeptAtTheBackendAndShownAfterReload() {
        fun info(activity: FragmentActivity): View {
            ProfileScreens.navigate("PROFILE")
            return (ProfileScreens.current(activity) as ProfileFragment).view!!.findViewById(R.id.myUserInfoLayout)
        }
        fun tap(view: View) = view.apply { assertTrue(isShown) }.performClick()
        val mine = info(AppHost.launchApp() as FragmentActivity)
        tap(mine.findViewById(R.id.editDescriptionButton))
        mine.findViewById<EditText>(R.id.descriptionEditText).setText("Reads about rivers")
        tap(mine.findViewById(R.id.doneButton))
        AppHost.idle()

        assertEquals("Reads about rivers", ProfileScreens.call("GET", "/v4/users/me", ProfileScreens.appToken()).asJsonObject.get("title").asString)
        // the app started again loads the profile from the backend
        val again = info(AppHost.launchApp() as FragmentActivity).findViewById<TextView>(R.id.descriptionTextView)
        assertEquals("Reads about rivers", again.text.toString())
        assertTrue(again.isShown)
    }
}
