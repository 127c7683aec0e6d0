package com.bravebex.flat.fragments

import android.app.Activity
import android.os.Looper
import android.support.v7.widget.SearchView
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import com.afollestad.materialdialogs.DialogAction
import com.bravebex.evry.R
import com.bravebex.evry.presentation.browser.BrowserScreens
import com.bravebex.flat.AppHost
import com.bravebex.flat.JobScreens
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/**
 * J31: typing a site's address in the new deck's source search and choosing "web" opens the RSS
 * browser, which finds the feed the page links; "Create feed" there leads through the new feed's title to the page
 * where the user highlights the feed's parts (its scraping script can't run here, see the README).
 */
@RunWith(RobolectricTestRunner::class)
class RssSearchJobTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun startBackend() = AppHost.useLocalBackend()
    }

    // a page of the site, which links its feed as "/feed.rss" in its head and as "../feed.rss" at its foot
    private val siteUrl get() = System.getProperty("evry.backend") + "/pages/rivers.html"

    private fun openRssBrowser(activity: Activity = AppHost.launchApp()): Pair<Activity, View> {
        JobScreens.openNewDeck(activity)
        JobScreens.find<TopSourcesAndDecksFragment>(activity)!!.view!!.findViewById<View>(R.id.searchButtonView).performClick()
        AppHost.idle()
        val search = JobScreens.find<SourceSearchFragment>(activity)
        assertNotNull(search)
        search!!.view!!.findViewById<SearchView>(R.id.searchView).setQuery(siteUrl, false)
        AppHost.idle()
        // the add button above the sheet's header opens its choices, the web among them
        JobScreens.tapShown(search.view!!.findViewById(R.id.addFAB))
        BrowserScreens.touch(search.view!!.findViewById(R.id.webFAB))
        return activity to JobScreens.find<RssSearchFragment>(activity)!!.view!!
    }

    @Test
    fun aFeedAddressIsFoundAsOneFeed() {
        val browser = openRssBrowser().second
        val count = browser.findViewById<TextView>(R.id.rssCountTextView)
        assertTrue(count.isShown)
        assertEquals("1 feeds", count.text.toString())
        assertTrue(browser.findViewById<View>(R.id.selectFeedsButton).isShown)
        // neither the finding state nor the "no feed" state is shown
        assertFalse(browser.findViewById<View>(R.id.findingTextView).isShown)
        assertFalse(browser.findViewById<View>(R.id.emptyTitleView).isShown)
    }

    @Test
    fun createFeedLeadsToThePageToHighlight() {
        val (activity, browser) = openRssBrowser(JobScreens.linkPhone())
        AppHost.bindCrawlerService()
        // the crawler's introduction on first use, skipped
        JobScreens.tapDialogButton(DialogAction.NEUTRAL)
        val createFeed = browser.findViewById<View>(R.id.createFeedButton)
        assertTrue(createFeed.isShown)
        createFeed.performClick()
        AppHost.idle()
        JobScreens.find<NewFeedFragment>(activity)!!.view!!.findViewById<EditText>(R.id.feedTitleEditText).setText("River pages")
        // the highlighting tutorial loops its animation; frames run only as the clock moves on, which
        // AppHost.idle does not do, so the time the screen change takes is let pass here
        ShadowChoreographer.setPaused(true)
        JobScreens.tapMenuItem(activity, R.id.nextButtonItem)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        AppHost.idle()

        val page = JobScreens.find<CreateFeedFragment>(activity)
        assertNotNull(page)
        assertEquals(siteUrl, shadowOf(page!!.view!!.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
        // the tutorial shown on first use, then closed
        val tutorial = ShadowDialog.getLatestDialog()
        assertTrue(JobScreens.texts(tutorial.window!!.decorView).contains("How to highlight a page"))
        JobScreens.tapDialogButton(DialogAction.POSITIVE)
        assertFalse(tutorial.isShowing)
    }
}
