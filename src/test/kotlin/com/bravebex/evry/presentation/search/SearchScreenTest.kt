package com.bravebex.evry.presentation.search

import android.app.SearchManager
import android.support.design.widget.TabLayout
import android.support.v7.widget.SearchView
import android.widget.EditText
import com.bravebex.evry.R
import com.bravebex.evry.navigation.Screens
import com.bravebex.evry.presentation.browser.BrowserScreens
import com.bravebex.flat.AppHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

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
        val activity = AppHost.launchApp()
        activity.findViewById<TabLayout>(R.id.tabLayout).getTabAt(Screens.tabs.indexOf("SEARCH"))!!.select()
        AppHost.idle()
        val searchView = BrowserScreens.shown<SearchView>(activity.window.decorView).single()
        val field = BrowserScreens.shown<EditText>(searchView).single()
        assertTrue(field.isFocused)

        field.setText("bre")
        AppHost.idle()
        val cursor = searchView.suggestionsAdapter.cursor
        val suggestions = (0 until cursor.count).map {
            cursor.moveToPosition(it)
            cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1))
        }
        assertEquals(listOf("bre", "bread"), suggestions)

        searchView.setQuery("bread", true)
        AppHost.idle()
        val texts = BrowserScreens.shownTexts(activity.window.decorView)
        assertTrue(texts.toString(), texts.contains("Baking bread at home"))
        assertTrue(texts.toString(), !texts.contains("Rivers of the world"))
    }
}
