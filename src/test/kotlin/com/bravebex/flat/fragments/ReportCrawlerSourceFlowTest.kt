package com.bravebex.flat.fragments

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.bravebex.evry.R
import com.bravebex.evry.presentation.home.HomeDecksFeedTest
import com.bravebex.evry.presentation.profile.ProfileScreens
import com.bravebex.flat.AppHost
import com.bravebex.flat.JobScreens
import com.bravebex.networking.services.models.sources.CrawlerSourceModel
import com.bravebex.networking.services.models.sources.SourceModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * J11: from home, the deck preview's crawling-problem mark, the deck's crawler sources, a source in its
 * viewer, and a report with a typed text, which reaches the backend's inbox. With the text still empty
 * the submit item stays disabled and a tap on it sends nothing. The crawler source's scrape fails here
 * (the local backend serves no scraper script; the scraping would run it in a WebView, which runs no
 * JavaScript on this host), so the deck's preview shows its error and the mark.
 */
@RunWith(RobolectricTestRunner::class)
class ReportCrawlerSourceFlowTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun startBackend() = AppHost.useLocalBackend()
    }

    /** The crawler source the feed-confirm screen creates at the backend (its highlighting runs JavaScript in a WebView). */
    private fun crawlerSource(): SourceModel {
        val base = System.getProperty("evry.backend")
        return JobScreens.addSource(CrawlerSourceModel("", "Local rivers", "$base/pages/rivers", "[]").apply { url = base; image = "$base/favicon.ico" })
    }

    /** What the app's user has sent to the backend's inbox. */
    private fun inbox() = ProfileScreens.call("GET", "/v2/inbox", ProfileScreens.appToken()).asJsonArray
            .map { it.asJsonObject }.filter { it["user"].asString == ProfileScreens.appUserId() }

    private fun <T : View> shown(view: T) = view.also { assertTrue(it.isShown) }

    @Test
    fun aReportOnACrawlerSourceReachesTheInbox() {
        lateinit var source: SourceModel
        val activity = HomeDecksFeedTest.launchWithDeck { source = crawlerSource(); it.addSingleSourceDeck(source) }
        val root = activity.window.decorView
        // the mark the failed scrape sets (hasCrawlingProblem)
        JobScreens.tapShown(activity.findViewById(R.id.alertImageView))
        HomeDecksFeedTest.show(activity)
        JobScreens.tap(root, "Local rivers")
        HomeDecksFeedTest.show(activity)
        shown(activity.findViewById<View>(R.id.reportButton)).performClick()
        HomeDecksFeedTest.show(activity)

        // the harmless mistake: nothing typed, the submit item is disabled and a tap sends nothing
        val submit = shown(HomeDecksFeedTest.find(root, TextView::class.java).single { it.text.toString() == "Submit" })
        assertFalse(submit.isEnabled)
        JobScreens.tap(root, "Submit")
        assertTrue(inbox().isEmpty())

        shown(activity.findViewById<EditText>(R.id.messageEditText)).setText("No posts are found")
        AppHost.idle()
        JobScreens.tap(root, "Submit")
        val report = inbox().single()
        assertEquals("report-crawler-source", report["type"].asString)
        assertEquals(source.id, report["payload"].asJsonObject["sourceId"].asString)
        assertEquals("No posts are found", report["payload"].asJsonObject["message"].asString)
        // back in the source's viewer
        assertTrue(activity.findViewById<View>(R.id.reportButton).isShown)
    }
}
