/*
 * Runs the app under Robolectric against the local backend and checks the browser tabs screen. One
 * test opens a normal page and a stealth page, then selects the tabs tab and compares the URLs
 * held by each tabs adapter. The other opens one page, taps the tabs tab and that tab's close
 * button, then checks the shown texts.
 */
package com.bravebex.evry.presentation.browser.tabs

import android.support.design.widget.TabLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import com.bravebex.evry.R
import com.bravebex.evry.navigation.Screens
import com.bravebex.evry.presentation.browser.BrowserScreens
import com.bravebex.flat.AppHost
import com.bravebex.flat.JobScreens
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.URL

/** J15: each page opened in the browser is a tab that the tabs screen lists, normal and stealth apart; its close button closes it. */
@RunWith(RobolectricTestRunner::class)
class BrowserTabsScreenTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun startBackend() = AppHost.useLocalBackend()
    }

    @Test
    fun openedPagesAreListedAsTabsOfTheirMode() {
        val activity = AppHost.launchApp()
        val url = BrowserScreens.pageUrl("stars")
        BrowserScreens.openPage(activity, url)
        // mode = 1 opens this second page as a stealth tab, the same mode the stealth history test
        // uses.
        BrowserScreens.router().navigateTo("SOCIAL_BROWSER",
            com.bravebex.evry.presentation.browser.SocialUrlViewerFragment.createArguments(BrowserScreens.pageUrl("bread"), mode = 1))
        AppHost.idle()

        // The tab index is looked up by its key in Screens.tabs, so the test follows the tab
        // order.
        activity.findViewById<TabLayout>(R.id.tabLayout).getTabAt(Screens.tabs.indexOf("BROWSER_TABS"))!!.select()
        AppHost.idle()
        // All views are walked, and only RecyclerViews backed by a BrowserTabsAdapter are kept, in
        // the order BrowserScreens.views yields them.
        val lists = BrowserScreens.views(activity.window.decorView).filterIsInstance<RecyclerView>()
            .mapNotNull { it.adapter as? BrowserTabsAdapter }
        // The expected value puts the normal list before the stealth list and one URL in each, so
        // a duplicate tab, or a page listed under the wrong mode, fails the equality.
        assertEquals(listOf(listOf(url), listOf(BrowserScreens.pageUrl("bread"))),
            lists.map { adapter -> adapter.items.map { it.url } })
    }

    /** A tab's close button, tapped on the tabs screen, closes it: the screen no longer lists its page. */
    @Test
    fun closeButtonClosesTheTab() {
        val activity = AppHost.launchApp()
        val url = BrowserScreens.pageUrl("gardens")
        BrowserScreens.openPage(activity, url)
        // Here the tab is reached by tapping its view rather than by calling select().
        JobScreens.tapShown(activity.findViewById<TabLayout>(R.id.tabLayout).getTabAt(Screens.tabs.indexOf("BROWSER_TABS"))!!.view)

        // single() throws unless exactly one shown view has the close button id, so this page must
        // be the only open tab.
        JobScreens.tapShown(BrowserScreens.shown<View>(activity.window.decorView).single { it.id == R.id.closeButton })
        assertFalse(BrowserScreens.shownTexts(activity.window.decorView).contains(URL(url).host))
    }
}
