package com.bravebex.evry.presentation.browser.tabs

import android.support.design.widget.TabLayout
import android.support.v7.widget.RecyclerView
import com.bravebex.evry.R
import com.bravebex.evry.navigation.Screens
import com.bravebex.evry.presentation.browser.BrowserScreens
import com.bravebex.flat.AppHost
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J15: each page opened in the browser is a tab that the tabs screen lists, normal and stealth apart. */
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
        BrowserScreens.router().navigateTo("SOCIAL_BROWSER",
            com.bravebex.evry.presentation.browser.SocialUrlViewerFragment.createArguments(BrowserScreens.pageUrl("bread"), mode = 1))
        AppHost.idle()

        activity.findViewById<TabLayout>(R.id.tabLayout).getTabAt(Screens.tabs.indexOf("BROWSER_TABS"))!!.select()
        AppHost.idle()
        val lists = BrowserScreens.views(activity.window.decorView).filterIsInstance<RecyclerView>()
            .mapNotNull { it.adapter as? BrowserTabsAdapter }
        assertEquals(listOf(listOf(url), listOf(BrowserScreens.pageUrl("bread"))),
            lists.map { adapter -> adapter.items.map { it.url } })
    }
}
