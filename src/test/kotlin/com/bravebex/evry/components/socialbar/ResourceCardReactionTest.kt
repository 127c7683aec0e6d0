package com.bravebex.evry.components.socialbar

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
import com.bravebex.flat.layouts.BaseResourceInfoLayout
import com.bravebex.flat.layouts.DeckPreviewLayout
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * J12: a card of a deck shown as a list opens its article, and its upvote then is the user's reaction at
 * the backend (which knows the article once it was opened).
 */
@RunWith(RobolectricTestRunner::class)
class ResourceCardReactionTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun startBackend() = AppHost.useLocalBackend()
    }

    @Test
    fun openedCardTakesTheUsersUpvote() {
        val activity = HomeDecksFeedTest.launchWithDeck()
        HomeDecksFeedTest.find(activity.window.decorView, DeckPreviewLayout::class.java)[0].findViewById<TextView>(R.id.viewMoreButton).performClick()
        HomeDecksFeedTest.show(activity)
        val deck = JobScreens.find<DeckFragment>(activity)!!
        // what the deck menu's list/grid item does
        deck.toggleLayoutType()
        repeat(2) { HomeDecksFeedTest.show(activity) }
        val cards = deck.view!!.findViewById<RecyclerView>(R.id.recyclerView)
        fun card() = BrowserScreens.views(cards).filterIsInstance<BaseResourceInfoLayout>().first { JobScreens.texts(it).contains("Rivers of the world") }

        card().findViewById<View>(R.id.centerInfoContainer).performClick()
        AppHost.idle()
        BrowserScreens.loadShownPage(activity)
        activity.onBackPressed()
        repeat(2) { HomeDecksFeedTest.show(activity) }
        card().findViewById<View>(R.id.upvoteButton).performClick()
        AppHost.idle()

        val rivers = (cards.adapter as VerticalListResourcesAdapter).items.first { it.title == "Rivers of the world" }
        val atServer = ProfileScreens.call("GET", "/v2/resources/" + rivers.schemeId, ProfileScreens.appToken()).asJsonObject
        assertEquals(atServer.toString(), "like", atServer.getAsJsonObject("socialData").get("myReaction").asString)
    }
}
