/*
 * Opens the app with a deck on Home through helpers shared with HomeDecksFeedTest, clicks "view
 * more" on the first deck preview, and checks that the screen now in the bottom navigation's child
 * container is a DeckFragment showing a resource title from the deck's sources.
 */
package com.bravebex.flat.fragments

import android.support.v4.app.Fragment
import android.widget.TextView
import com.bravebex.evry.R
import com.bravebex.evry.presentation.home.HomeDecksFeedTest
import com.bravebex.evry.presentation.navigation.BottomNavigationFragment
import com.bravebex.flat.AppHost
import com.bravebex.flat.activities.FlatActivity
import com.bravebex.flat.layouts.DeckPreviewLayout
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * J10: "view more" on a home deck opens the deck's screen with the resources of its sources.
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

        // The shown screen is nested: the outer container holds the BottomNavigationFragment, and
        // its child manager holds the screen, which stays null and fails the next check when
        // nothing opened.
        val shown: Fragment? = (activity.supportFragmentManager.findFragmentById(R.id.fragment_container) as BottomNavigationFragment)
                .childFragmentManager.findFragmentById(R.id.child_fragment_container)
        assertTrue(shown is DeckFragment)
        assertTrue(HomeDecksFeedTest.find(shown!!.view!!, TextView::class.java).any { it.text.toString() == "Baking bread at home" })
    }
}
