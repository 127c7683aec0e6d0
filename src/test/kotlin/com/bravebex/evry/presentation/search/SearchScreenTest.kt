/*
 * Checks the search screens against the local backend. One test types into the search tab's field,
 * reads the suggestion cursor, then submits a query and reads the texts shown. The other two seed
 * the backend with videos through a second BackendUser, reach the search fragment's 360° tab and
 * query it. One reaches that tab directly from the bottom navigation; the other carries a query
 * over from Your circle's search box. Every step that triggers work is followed by AppHost.idle,
 * and layOut is called before reading lists, because rows only exist after measuring.
 */
package com.bravebex.evry.presentation.search

import android.app.SearchManager
import android.support.design.widget.TabLayout
import android.support.v4.app.FragmentActivity
import android.view.View
import android.support.v7.widget.SearchView
import android.widget.EditText
import android.widget.TextView
import com.bravebex.evry.R
import com.bravebex.evry.navigation.Screens
import com.bravebex.evry.presentation.browser.BrowserScreens
import com.bravebex.evry.presentation.profile.ProfileScreens
import com.bravebex.flat.AppHost
import com.bravebex.flat.BackendUser
import com.bravebex.flat.JobScreens
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** J13: the search tab of the bottom navigation, its suggestions and its web results. */
@RunWith(RobolectricTestRunner::class)
class SearchScreenTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun startBackend() = AppHost.useLocalBackend()
    }

    @Test
    fun typedTextGetsSuggestionsAndSubmittedQueryListsWebResults() {
        // The bottom tab is found by its key's position in Screens.tabs, so the test follows any
        // reordering of that list.
        val activity = AppHost.launchApp()
        activity.findViewById<TabLayout>(R.id.tabLayout).getTabAt(Screens.tabs.indexOf("SEARCH"))!!.select()
        AppHost.idle()
        // single() fails unless exactly one SearchView is shown on screen.
        val searchView = BrowserScreens.shown<SearchView>(activity.window.decorView).single()
        val field = BrowserScreens.shown<EditText>(searchView).single()
        // Arriving on the search tab must already focus the field, ready for typing.
        assertTrue(field.isFocused)

        // Setting the text fires the query-text listener as typing would; idle lets the
        // suggestions arrive.
        field.setText("bre")
        AppHost.idle()
        val cursor = searchView.suggestionsAdapter.cursor
        // Reads the first text column of every suggestion row in cursor order, so the assertion
        // checks both content and order.
        val suggestions = (0 until cursor.count).map {
            cursor.moveToPosition(it)
            cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1))
        }
        // The expected list puts the typed text first, then the completion.
        assertEquals(listOf("bre", "bread"), suggestions)

        // true submits the query, as the keyboard's search key would.
        searchView.setQuery("bread", true)
        AppHost.idle()
        val texts = BrowserScreens.shownTexts(activity.window.decorView)
        // Texts are matched whole. The failure message prints everything shown.
        assertTrue(texts.toString(), texts.contains("Baking bread at home"))
        // A result for a different query must be absent, so the list holds matches only.
        assertTrue(texts.toString(), !texts.contains("Rivers of the world"))
    }

    /**
     * J13/J42: the 360° tab lists the 360° videos whose title holds the typed word, not a flat one; the card shown
     * opens the video's player.
     */
    @Test
    fun the360TabListsTheVideoOfTheWordAndOpensIt() {
        // A second user views three resources so the backend knows them with titles and tags. Two
        // are tagged 360 and one is flat; two titles hold "glacier".
        val viewer = BackendUser.register()
        for ((id, title, tag) in listOf(Triple("youku:XMTAwMDAwMDMx", "Glacier lagoons", "360"),
                Triple("youku:XMTAwMDAwMDMy", "Desert dunes", "360"), Triple("youku:XMTAwMDAwMDM0", "Glacier caves", "flat"))) {
            viewer.view(id, JSONObject().put("title", title).put("duration", 60).put("metaTags", JSONArray().put(tag)))
        }
        val activity = AppHost.launchApp()
        activity.findViewById<TabLayout>(R.id.tabLayout).getTabAt(Screens.tabs.indexOf("SEARCH"))!!.select()
        AppHost.idle()
        // The search fragment has its own TabLayout with the same id as the bottom bar's, so the
        // lookup is made inside its view.
        val search = JobScreens.find<SearchFragment>(activity)!!.view!!
        val tabs = search.findViewById<TabLayout>(R.id.tabLayout)
        (0 until tabs.tabCount).map { tabs.getTabAt(it)!! }.single { it.text == activity.getString(R.string.flat_search_tabs_title_360) }.select()
        AppHost.idle()
        // On the 360° tab, only "Glacier lagoons" both holds the word and carries the 360 tag.
        BrowserScreens.shown<SearchView>(search).single().setQuery("glacier", true)
        AppHost.idle()

        // Lists make their rows only after measuring and layout.
        JobScreens.layOut(activity)
        val texts = BrowserScreens.shownTexts(search)
        assertTrue(texts.toString(), texts.contains("Glacier lagoons") && !texts.contains("Desert dunes") && !texts.contains("Glacier caves"))
        // tap finds the view showing the title and climbs to the nearest parent with a click
        // listener.
        JobScreens.tap(search, "Glacier lagoons")
        val opened = shadowOf(activity).nextStartedActivity
        // The started intent is not run automatically; the player is built from it here, with its
        // class read from the manifest.
        val player = Robolectric.buildActivity(AppHost.activityClass(opened), opened).setup().visible().get()
        AppHost.idle()
        // The title view must actually be shown, not just hold the text.
        assertEquals("Glacier lagoons", player.findViewById<TextView>(R.id.titleView).apply { assertTrue(isShown) }.text.toString())
    }

    /**
     * J13/J42: a search carried over from Your circle's search box, which found no one, lists on the 360° tab
     * the 360° video whose title holds the word.
     */
    @Test
    fun aSearchCarriedFromYourCircleLists360VideosOnThe360Tab() {
        // Seeds one video tagged 360 whose title holds "fjord"; it exists only as a backend
        // resource, not as anyone in the circle.
        BackendUser.register().view("youku:XMTAwMDAwMDM1",
                JSONObject().put("title", "Fjord glaciers").put("duration", 60).put("metaTags", JSONArray().put("360")))
        val activity = AppHost.launchApp() as FragmentActivity
        // These two steps pass through the profile tab into Your circle.
        ProfileScreens.navigate("MY_PROFILE")
        ProfileScreens.navigate("MY_CIRCLE")
        val circle = ProfileScreens.current(activity).view!!
        // The query finds no one in the circle, which is the case in which the general search
        // button is offered.
        BrowserScreens.shown<SearchView>(circle).single().setQuery("fjord", true)
        AppHost.idle()
        // tapShown requires the button to be shown and enabled and reachable by a finger at its
        // centre before clicking it.
        JobScreens.tapShown(BrowserScreens.shown<View>(circle).single { it.id == R.id.generalSearchButton })

        // The carried query has landed in the search fragment; its 360° tab still has to be
        // picked.
        val search = JobScreens.find<SearchFragment>(activity)!!.view!!
        val tabs = search.findViewById<TabLayout>(R.id.tabLayout)
        (0 until tabs.tabCount).map { tabs.getTabAt(it)!! }.single { it.text == activity.getString(R.string.flat_search_tabs_title_360) }.select()
        AppHost.idle()
        JobScreens.layOut(activity)
        val texts = BrowserScreens.shownTexts(search)
        assertTrue(texts.toString(), texts.contains("Fjord glaciers"))
    }
}
