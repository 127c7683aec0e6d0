package com.bravebex.flat.activities

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.bravebex.evry.R
import com.bravebex.flat.AppHost
import com.bravebex.flat.BackendUser
import com.bravebex.flat.JobScreens
import com.bravebex.evry.presentation.profile.ProfileScreens
import com.bravebex.flat.dialogs.QualitySelectorDialogFragment
import com.bravebex.flat.fragments.AboutFragment
import com.bravebex.flat.fragments.AddMessageFragment
import com.bravebex.flat.fragments.CommentsTimelineFragment
import com.bravebex.flat.dialogs.VideoConfigurationDialogFragment
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PlayerActivityTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun startBackend() = AppHost.useLocalBackend()
    }

    /**
     * J42: the player shows the video's details; its streams are asked of the remote video service, whose
     * Youku fetcher script finds nothing uploaded to the video host for it, so the video error shows.
     */
    @Test
    fun playerShowsDetailsAndReportsAnUnresolvableVideo() {
        val player = VideoPlayerOpening.openPlayer("youku:XMTAwMDAwMDAx", "River boats at dawn")

        assertEquals("River boats at dawn", player.findViewById<TextView>(R.id.titleView).text.toString())
        assertEquals(player.getString(R.string.flat_error_loading_video), ShadowToast.getTextOfLatestToast())
    }

    /**
     * J42/J43: a Vimeo video whose renditions the video host holds is resolved through the backend's
     * algorithm by the remote video service; the player's menu offers the resolved qualities.
     */
    @Test
    fun playerResolvesTheVideoAndOffersItsQualities() {
        assertEquals(listOf("720p", "360p", "720p"), offeredQualities("vimeo:76979871", "Lighthouse keepers", "360p", "720p"))
    }

    /**
     * J42/J43: a YouTube video is resolved from its watch page on the video host, which lists what was uploaded.
     */
    @Test
    fun playerResolvesAYoutubeVideoFromItsWatchPage() {
        assertEquals(listOf("720p", "480p", "720p"), offeredQualities("youtube:Rv3pLkD8sQe", "Tidal bores", "480p", "720p"))
    }

    /**
     * J42/J43: a Youku video is resolved by the fetcher script the backend's script set holds, run by the app's
     * script engine against the video host.
     */
    @Test
    fun playerResolvesAYoukuVideoThroughItsFetcherScript() {
        assertEquals(listOf("720p", "360p", "720p"), offeredQualities("youku:XMTAwMDAwMDA1", "Salt flats", "360p", "720p"))
    }

    /**
     * Uploads the renditions to the video host, opens the video and returns the quality it starts on (the best
     * uploaded) and the qualities its player offers.
     */
    private fun offeredQualities(schemeId: String, title: String, vararg qualities: String): List<String> {
        for (quality in qualities) {
            val upload = ProfileScreens.call("PUT", "/player/video/${schemeId.substringAfter(':')}/$quality", null, "ftyp")
            assertTrue(upload.asJsonObject.get("success").asBoolean)
        }
        val player = VideoPlayerOpening.openPlayer(schemeId, title)
        AppHost.idle()

        assertEquals(title, player.findViewById<TextView>(R.id.titleView).text.toString())
        player.findViewById<View>(R.id.menuButton).performClick()
        AppHost.idle()
        val menu = JobScreens.find<VideoConfigurationDialogFragment>(player)!!.view!!
        val current = menu.findViewById<TextView>(R.id.qualityValueTextView).apply { performClick() }.text.toString()
        AppHost.idle()
        val selector = JobScreens.find<QualitySelectorDialogFragment>(player)!!.view!!
        JobScreens.layOut(selector)
        return listOf(current) + JobScreens.texts(selector).sorted()
    }

    /**
     * J42: the video's About page (opened as a card's connections row opens it) shows the video's title,
     * how many have viewed it, and, from the video service's details, who.
     */
    @Test
    fun aboutPageShowsTheVideosTitleAndViews() {
        val viewer = BackendUser.register()
        viewer.view("youku:XMTAwMDAwMDA2", JSONObject().put("title", "Ferry crossings").put("duration", 60))
        val player = VideoPlayerOpening.openPlayer("youku:XMTAwMDAwMDA2", "Ferry crossings", page = 1)

        val about = JobScreens.find<AboutFragment>(player)!!.view!!
        JobScreens.layOut(player)
        assertEquals(listOf("Ferry crossings", player.getString(R.string.social_deck_item_info_viewed_by_connections, "1"),
            player.getString(R.string.flat_buddies_title), viewer.profile().getString("username")), JobScreens.texts(about))
    }

    /**
     * J18: the video's comments timeline lists its comments (none yet) and offers "Add a comment"; a comment
     * typed there is sent to the backend for the video.
     */
    @Test
    fun commentOnTheTimelineReachesTheBackend() {
        val player = VideoPlayerOpening.openPlayer("youku:XMTAwMDAwMDA0", "Canal locks", flat = JobScreens.linkPhone())

        val commentButton = player.findViewById<View>(R.id.commentButton)
        assertTrue(commentButton.isShown)
        commentButton.performClick()
        AppHost.idle()
        val timeline = JobScreens.find<CommentsTimelineFragment>(player)!!.view!!
        assertTrue(timeline.findViewById<View>(R.id.emptyView).isShown)
        JobScreens.tap(timeline, player.getString(R.string.flat_add_comment_button))
        val input = JobScreens.find<AddMessageFragment>(player)!!.view!!
        input.findViewById<EditText>(R.id.editText).setText("The gates open at noon")
        input.findViewById<View>(R.id.sendCommentButton).performClick()
        AppHost.idle()

        val sent = ProfileScreens.call("GET", "/v4/comments/resources/youku:XMTAwMDAwMDA0", ProfileScreens.appToken())
        assertTrue(sent.toString(), sent.toString().contains("The gates open at noon"))
    }

    /** J18: the comments held for the video are listed on its comments timeline, each under the label of its time. */
    @Test
    fun aCommentHeldForTheVideoIsListedOnTheTimeline() {
        val home = AppHost.launchApp()
        for ((message, position) in listOf("Boats wait below the lock" to 32000, "The upper gates open" to 71000)) {
            ProfileScreens.call("POST", "/v4/resources/youku:XMTAwMDAwMDMz/comments", ProfileScreens.appToken(),
                JSONObject().put("message", message).put("position", position).toString())
        }
        val player = VideoPlayerOpening.openPlayer("youku:XMTAwMDAwMDMz", "Canal boats", flat = home)

        JobScreens.tapShown(player.findViewById(R.id.commentButton))
        val timeline = JobScreens.find<CommentsTimelineFragment>(player)!!.view!!
        JobScreens.layOut(player)
        // each comment's row: the label of its time's block, then its author, text and age
        val texts = JobScreens.texts(timeline)
        assertTrue(texts.toString(), texts[texts.indexOf("00:30") + 1].contains(" Boats wait below the lock "))
        assertTrue(texts.toString(), texts[texts.indexOf("01:10") + 1].contains(" The upper gates open "))
    }

    /**
     * J44: the VR button hands the video to the VR app when it is installed.
     */
    @Test
    fun vrButtonHandsTheVideoToTheVrApp() {
        val shell = ComponentName("in.bravebex.shell", "in.bravebex.shell.Start")
        val packages = shadowOf(RuntimeEnvironment.getApplication().packageManager)
        packages.addActivityIfNotPresent(shell)
        packages.addIntentFilterForActivity(shell, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        val player = VideoPlayerOpening.openPlayer("youku:XMTAwMDAwMDAy", "Harbour lights")

        player.findViewById<android.view.View>(R.id.vrButtonView).performClick()

        val handOff = shadowOf(player).nextStartedActivity
        assertEquals(shell, handOff.component)
        assertEquals("youku:XMTAwMDAwMDAy", handOff.getStringExtra("resource_scheme_id"))
    }

    /**
     * J44: without the VR app, the store page for it opens instead.
     */
    @Test
    fun vrButtonOpensTheStorePageWithoutTheVrApp() {
        val player = VideoPlayerOpening.openPlayer("youku:XMTAwMDAwMDAz", "Mountain trains")

        player.findViewById<android.view.View>(R.id.vrButtonView).performClick()

        assertTrue(shadowOf(player).nextStartedActivity.dataString!!.contains("in.bravebex.shell"))
    }

    /** J42: the full-screen button spreads the player over the screen, and the same button, shown over the video, brings it back. */
    @Test
    fun fullScreenIsEnteredAndLeftWithTheShownButton() {
        val player = VideoPlayerOpening.openPlayer("youku:XMTAwMDAwMDA3", "Night ferries")
        val comments = player.findViewById<View>(R.id.contentFragment)
        for (fullScreen in listOf(true, false)) {
            JobScreens.tapShown(player.findViewById(R.id.fullscreenButtonView))
            // the player's resize takes 600 ms
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700))
            JobScreens.layOut(player)
            // the comments below the player are squeezed out in full screen, and back after it
            assertEquals(fullScreen, comments.height == 0)
        }
    }
}
