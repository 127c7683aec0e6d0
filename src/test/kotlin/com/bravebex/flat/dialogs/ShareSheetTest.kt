package com.bravebex.flat.dialogs

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.support.v4.app.FragmentActivity
import android.view.View
import android.webkit.WebView
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.GridView
import com.bravebex.authentication.facebook.activities.answerFacebookLogin
import com.bravebex.evry.R
import com.bravebex.evry.presentation.profile.ProfileScreens
import com.bravebex.flat.AppHost
import com.bravebex.flat.JobScreens
import com.bravebex.flat.activities.TwitterAuthActivity
import com.bravebex.flat.activities.VideoPlayerOpening
import com.bravebex.flat.layouts.ShareLayout
import org.jsoup.Jsoup
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.net.HttpURLConnection
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class ShareSheetTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun startBackend() = AppHost.useLocalBackend()
    }

    private fun openShareSheet(player: Activity): View {
        player.findViewById<View>(R.id.shareSocialButton).performClick()
        AppHost.idle(3)
        val sheet = (player as FragmentActivity).supportFragmentManager.findFragmentByTag("SHARE_DIALOG")!!.view!!
        // What the window manager does for a shown dialog, which Robolectric leaves out: its window becomes visible.
        (sheet.rootView.parent as android.view.ViewRootImpl).dispatchAppVisibility(true)
        AppHost.idle(3)
        return sheet
    }

    /** Turns on the switch of the provider at this place in the sheet (Facebook first, then Twitter). */
    private fun switchOn(sheet: View, position: Int) {
        val providers = sheet.findViewById<GridView>(R.id.gridView)
        providers.adapter.getView(position, null, providers).findViewById<CompoundButton>(R.id.switchView).isChecked = true
        AppHost.idle(3)
    }

    private fun share(sheet: View, message: String) {
        sheet.findViewById<EditText>(R.id.editText).setText(message)
        sheet.findViewById<View>(R.id.shareButton).performClick()
        AppHost.idle()
    }

    /**
     * J37: "copy link" puts the resource's share link on the clipboard, and the backend sends that link on
     * to the video.
     */
    @Test
    fun copiedShareLinkLeadsToTheVideo() {
        val player = VideoPlayerOpening.openPlayer("youku:XMTAwMDAwMDEx", "Lantern festival")
        openShareSheet(player).findViewById<View>(R.id.copyButton).performClick()
        AppHost.idle()

        val clipboard = player.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val link = clipboard.primaryClip!!.getItemAt(0).text.toString()
        val connection = URL(link).openConnection() as HttpURLConnection
        connection.instanceFollowRedirects = false
        assertEquals(302, connection.responseCode)
        assertEquals("http://v.youku.com/v_show/id_XMTAwMDAwMDEx", connection.getHeaderField("Location"))
    }

    /**
     * J38 / J37: turning Twitter on without a Twitter session opens the Twitter sign-in (OAuth with the local
     * backend's stand-in of Twitter's API); approved there, sharing posts the message and the link to Twitter.
     */
    @Test
    fun twitterSignInThenSharingPostsTheStatus() {
        val player = VideoPlayerOpening.openPlayer("youku:XMTAwMDAwMDEy", "Winter market")
        val sheet = openShareSheet(player)
        switchOn(sheet, 1)

        val signIn = AppHost.launch(shadowOf(player).nextStartedActivity, 0)
        assertEquals(TwitterAuthActivity::class.java, signIn.javaClass)
        // What the WebView and the user do: the sign-in page loads, and its approve link is followed.
        val web = signIn.findViewById<WebView>(R.id.webView)
        val page = shadowOf(web).lastLoadedUrl
        shadowOf(web).webViewClient.onPageFinished(web, page)
        shadowOf(web).webViewClient.onPageStarted(web, Jsoup.connect(page).get().selectFirst("a#allow")!!.attr("abs:href"), null)
        AppHost.idle()
        assertTrue(signIn.isFinishing)

        share(sheet, "Worth a look")

        val statuses = ProfileScreens.call("GET", "/1.1/search/tweets.json?q=Worth+a+look", null).asJsonObject["statuses"].asJsonArray
        assertEquals(1, statuses.size())
        assertTrue(statuses[0].asJsonObject["text"].asString.startsWith("Worth a look\n" + System.getProperty("evry.backend") + "/v/"))
    }

    /**
     * J37: turning Facebook on without its publish permission opens Facebook's linking, asking for it; once
     * linked, sharing posts the message and the link to the user's Facebook feed.
     */
    @Test
    fun facebookLinkThenSharingPostsToTheFeed() {
        val player = VideoPlayerOpening.openPlayer("youku:XMTAwMDAwMDEz", "Harbour lights")
        val sheet = openShareSheet(player)
        switchOn(sheet, 0)

        val linking = shadowOf(player).nextStartedActivityForResult
        val facebook = AppHost.launch(linking.intent, 0)
        answerFacebookLogin(facebook, "fb-token-share")
        assertTrue(facebook.isFinishing)
        shadowOf(player).receiveResult(linking.intent, shadowOf(facebook).resultCode, shadowOf(facebook).resultIntent)
        AppHost.idle()

        share(sheet, "Seen tonight")

        val feed = ProfileScreens.call("GET", "/v2.9/me/feed?access_token=fb-token-share", null).asJsonObject["data"].asJsonArray
        assertEquals(1, feed.size())
        assertEquals("Seen tonight", feed[0].asJsonObject["message"].asString)
        assertTrue(feed[0].asJsonObject["link"].asString.startsWith(System.getProperty("evry.backend") + "/v/"))
    }

    /** The result of a share names the providers it reached and, apart, those it failed for. */
    @Test
    fun theResultTellsFailedProvidersApart() {
        val sheet = openShareSheet(VideoPlayerOpening.openPlayer("youku:XMTAwMDAwMDE0", "Night ferry")) as ShareLayout

        sheet.showShareResult(listOf("Facebook"), listOf("Twitter"))
        assertEquals("Shared to Facebook\nCould not share to Twitter", ShadowToast.getTextOfLatestToast())
    }
}
