package com.bravebex.flat.fragments

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.support.v4.app.FragmentActivity
import android.view.View
import android.webkit.WebView
import com.bravebex.evry.R
import com.bravebex.evry.presentation.profile.ProfileScreens
import com.bravebex.flat.AppHost
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.HttpURLConnection
import java.net.URL

/**
 * Invite friends: the page explains what an invite brings, and the share button hands out the
 * referral link the server made for this user, which leads to the store page naming the user as referrer.
 */
@RunWith(RobolectricTestRunner::class)
class InviteFriendsScreenTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun startBackend() = AppHost.useLocalBackend()
    }

    @Test
    fun shareButtonSharesTheReferralLinkOfThisUser() {
        val activity = AppHost.launchApp() as FragmentActivity
        ProfileScreens.navigate("INVITE_FRIENDS")
        val invite = ProfileScreens.current(activity) as InviteFriendsFragment
        // The explanatory page lists what an invite brings
        val page = shadowOf(invite.view!!.findViewById<WebView>(R.id.webView)).lastLoadDataWithBaseURL.data
        assertTrue(page, page.contains("<li class=\"item\">Early access to new features</li>"))

        // A mail app that takes shared text is installed.
        shadowOf(activity.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_SEND).setType("text/plain"),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "com.example.mail"; name = "Compose" } })
        invite.view!!.findViewById<View>(R.id.shareLinkButton).performClick()

        val shared = shadowOf(activity.application).nextStartedActivity
        val text = (shared.getParcelableExtra<Intent>(Intent.EXTRA_INTENT) ?: shared).getStringExtra(Intent.EXTRA_TEXT)!!
        val link = Regex("https?://\\S+").find(text)!!.value
        val target = (URL(link).openConnection() as HttpURLConnection).run {
            instanceFollowRedirects = false
            getHeaderField("Location")
        }
        assertTrue(target, target.endsWith("utm_term%3D" + ProfileScreens.appUserId()))
    }
}
