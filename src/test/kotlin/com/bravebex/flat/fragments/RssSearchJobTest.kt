package com.bravebex.flat.fragments

import android.support.v7.widget.SearchView
import android.view.View
import android.widget.TextView
import com.bravebex.evry.R
import com.bravebex.flat.AppHost
import com.bravebex.flat.JobScreens
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.terrakok.cicerone.Router
import io.michaelrocks.lightsaber.getInstance

/** J31: typing a site's feed address in the new deck's source search and choosing "web" opens the RSS browser, which finds the feed. */
@RunWith(RobolectricTestRunner::class)
class RssSearchJobTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun startBackend() = AppHost.useLocalBackend()
    }

    @After
    fun endApp() = JobScreens.endApp()

    @Test
    fun aFeedAddressIsFoundAsOneFeed() {
        val activity = AppHost.launchApp()
        JobScreens.injector.getInstance(Router::class).navigateTo("CREATE_DECK")
        AppHost.idle()
        JobScreens.find<TopSourcesAndDecksFragment>(activity)!!.view!!.findViewById<View>(R.id.searchButtonView).performClick()
        AppHost.idle()
        val search = JobScreens.find<SourceSearchFragment>(activity)
        assertNotNull(search)
        search!!.view!!.findViewById<SearchView>(R.id.searchView).setQuery(System.getProperty("evry.backend") + "/feed.rss", false)
        AppHost.idle()
        search.view!!.findViewById<View>(R.id.webFAB).performClick()
        AppHost.idle()

        val browser = JobScreens.find<RssSearchFragment>(activity)
        assertNotNull(browser)
        assertEquals("1 feeds", browser!!.view!!.findViewById<TextView>(R.id.rssCountTextView).text.toString())
    }
}
