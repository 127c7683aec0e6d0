package com.bravebex.flat.fragments

import android.support.v7.widget.RecyclerView
import android.widget.EditText
import com.bravebex.evry.R
import com.bravebex.evry.presentation.home.HomeDecksFeedTest
import com.bravebex.flat.AppHost
import com.bravebex.flat.activities.FlatActivity
import com.bravebex.networking.services.models.sources.CrawlerSourceModel
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * J11: a deck's crawler sources, one opened in the viewer and reported as broken; a report the
 * backend takes closes the report screen.
 */
@RunWith(RobolectricTestRunner::class)
class ReportCrawlerSourceFlowTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun startBackend() = AppHost.useLocalBackend()
    }

    @Test
    fun reportingABrokenCrawlerSourceReturnsToItsViewer() {
        val activity = AppHost.launchApp() as FlatActivity
        val base = System.getProperty("evry.backend")
        val source = CrawlerSourceModel("crawled", "Local rivers").apply {
            url = "$base/pages/rivers.html"
            image = "$base/pages/rivers.svg"
            hasCrawlingProblem = true
        }
        // What the deck screen does for its crawler sources
        activity.replaceFragment(DeckCrawlerSourcesFragment.newInstance(arrayListOf(source)), true)
        HomeDecksFeedTest.show(activity)

        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        AppHost.idle()
        activity.findViewById<android.view.View>(R.id.reportButton).performClick()
        AppHost.idle()
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.fragment_container) is ReportCrawlerSourceFragment)

        activity.findViewById<EditText>(R.id.messageEditText).setText("No posts are found")
        shadowOf(activity).clickMenuItem(R.id.submitButtonItem)
        AppHost.idle()
        assertNull(ShadowToast.getTextOfLatestToast())
        // the "sending" dialog is gone with the report screen
        assertNull(activity.supportFragmentManager.findFragmentByTag("PROGRESS_DIALOG"))
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.fragment_container) is CrawlerSourceViewerFragment)
    }
}
