package com.bravebex.evry.components.socialbar

import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.bravebex.evry.R
import com.bravebex.evry.presentation.browser.BrowserScreens
import com.bravebex.evry.presentation.home.HomeDecksFeedTest
import com.bravebex.evry.presentation.profile.ProfileScreens
import com.bravebex.flat.AppHost
import com.bravebex.flat.JobScreens
import com.bravebex.flat.adapters.VerticalListResourcesAdapter
import com.bravebex.flat.fragments.DeckFragment
import com.bravebex.flat.fragments.PrivateSavesFragment
import com.bravebex.flat.layouts.BaseResourceInfoLayout
import com.bravebex.flat.layouts.DeckPreviewLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * J12: a card of a deck shown as a list takes the user's upvote and save before it was ever opened:
 * the backend counts the reaction and the bookmarks screen lists the card.
 */
@RunWith(RobolectricTestRunner::class)
class ResourceCardReactionTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun startBackend() = AppHost.useLocalBackend()
    }

    @Test
    fun unopenedCardTakesTheUsersUpvoteAndSave() {
        val activity = HomeDecksFeedTest.launchWithDeck(JobScreens.linkPhone()) as FragmentActivity
        HomeDecksFeedTest.find(activity.window.decorView, DeckPreviewLayout::class.java)[0].findViewById<TextView>(R.id.viewMoreButton).performClick()
        HomeDecksFeedTest.show(activity)
        val deck = JobScreens.find<DeckFragment>(activity)!!
        // what the deck menu's list/grid item does
        deck.toggleLayoutType()
        repeat(2) { HomeDecksFeedTest.show(activity) }
        val cards = deck.view!!.findViewById<RecyclerView>(R.id.recyclerView)
        val card = BrowserScreens.views(cards).filterIsInstance<BaseResourceInfoLayout>().first { JobScreens.texts(it).contains("Rivers of the world") }

        for (button in listOf(R.id.upvoteButton, R.id.saveButton)) {
            card.findViewById<View>(button).apply { assertTrue(isShown) }.performClick()
            AppHost.idle()
        }

        val rivers = (cards.adapter as VerticalListResourcesAdapter).items.first { it.title == "Rivers of the world" }
        val atServer = ProfileScreens.call("GET", "/v2/resources/" + rivers.schemeId, ProfileScreens.appToken()).asJsonObject
        assertEquals(atServer.toString(), 1, atServer.getAsJsonObject("stats").getAsJsonObject("reactions").get("like").asInt)
        ProfileScreens.navigate("MY_PROFILE")
        ProfileScreens.current(activity).view!!.findViewById<View>(R.id.bookmarksMenuItem).performClick()
        HomeDecksFeedTest.show(activity)
        val saves = ProfileScreens.current(activity) as PrivateSavesFragment
        // the card under the title the backend holds for it (the page's own, or one the app sent on an earlier opening)
        val title = atServer.get("title").asString
        assertTrue(JobScreens.texts(saves.view!!).toString(), JobScreens.texts(saves.view!!).contains(title))
    }
}
