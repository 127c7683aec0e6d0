package com.bravebex.flat.fragments

import android.support.v4.app.Fragment
import android.widget.TextView
import com.bravebex.evry.R
import com.bravebex.evry.presentation.home.HomeDecksFeedTest
import com.bravebex.evry.presentation.navigation.BottomNavigationFragment
import com.bravebex.evry.presentation.browser.BrowserScreens
import com.bravebex.flat.AppHost
import com.bravebex.flat.JobScreens
import com.bravebex.flat.activities.FlatActivity
import com.bravebex.flat.layouts.DeckPreviewLayout
import com.bravebex.networking.services.models.sources.CrawlerSourceModel
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * J10: "view more" on a home deck opens the deck's screen with the resources of its sources; a deck of
 * a crawler source with nothing crawled yet opens on its empty state.
 */
@RunWith(RobolectricTestRunner::class)
class OpenDeckTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun startBackend() = AppHost.useLocalBackend()
    }

    @Test
    fun viewMoreOpensTheDeckWithItsResources() {
        val activity = HomeDecksFeedTest.launchWithDeck() as FlatActivity
        val root = activity.window.decorView
        HomeDecksFeedTest.find(root, DeckPreviewLayout::class.java)[0].findViewById<TextView>(R.id.viewMoreButton).performClick()
        HomeDecksFeedTest.show(activity)

        val shown: Fragment? = (activity.supportFragmentManager.findFragmentById(R.id.fragment_container) as BottomNavigationFragment)
                .childFragmentManager.findFragmentById(R.id.child_fragment_container)
        assertTrue(shown is DeckFragment)
        assertTrue(HomeDecksFeedTest.find(shown!!.view!!, TextView::class.java).any { it.text.toString() == "Baking bread at home" })
    }

    @Test
    fun aCrawlerDeckWithNothingYetOpensOnItsEmptyState() {
        val page = System.getProperty("evry.backend") + "/pages/rivers.html"
        // a crawler source as the create-feed screens add it, put in a deck
        val activity = HomeDecksFeedTest.launchWithDeck { it.addSingleSourceDeck(JobScreens.addSource(CrawlerSourceModel("", "Local rivers", page).apply { url = page })) }
        JobScreens.tap(activity.window.decorView, "More")
        HomeDecksFeedTest.show(activity)

        assertTrue(JobScreens.find<DeckFragment>(activity)!!.isVisible)
        val texts = BrowserScreens.shownTexts(activity.window.decorView)
        assertTrue(texts.toString(), texts.contains("Nothing here yet"))
    }
}
