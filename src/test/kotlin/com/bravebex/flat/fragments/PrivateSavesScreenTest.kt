package com.bravebex.flat.fragments

import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageButton
import android.webkit.WebView
import android.widget.TextView
import com.bravebex.evry.R
import com.bravebex.evry.presentation.browser.BrowserScreens
import com.bravebex.evry.presentation.profile.ProfileScreens
import com.bravebex.flat.AppHost
import com.bravebex.flat.adapters.GridResourcesAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowWebView

/**
 * J14/J24: a page the user opened by typing its address and saved from the browser's bar comes back
 * from the server into the bookmarks grid, alone and under its own title, and the header counts it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [TitledWebView::class])
class PrivateSavesScreenTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun startBackend() = AppHost.useLocalBackend()
    }

    @Test
    fun savedPageShowsInBookmarks() {
        val activity = AppHost.launchApp() as FragmentActivity
        val first = BrowserScreens.openPage(activity, BrowserScreens.pageUrl("rivers"))
        // The engine reports the page's title
        shadowOf(first).webChromeClient.onReceivedTitle(first, "Rivers of the world")
        val address = BrowserScreens.shown<EditText>(activity.window.decorView).single()
        val typed = BrowserScreens.pageUrl("bread")
        address.setText(typed)
        address.onEditorAction(EditorInfo.IME_ACTION_GO)
        AppHost.idle()
        // The engine gives the loaded page's title
        Shadow.extract<TitledWebView>(first).pageTitle = "Baking bread at home"
        BrowserScreens.loadShownPage(activity)
        BrowserScreens.shown<ImageButton>(activity.window.decorView).single { it.id == R.id.saveButton }.performClick()
        AppHost.idle()

        ProfileScreens.navigate("BOOKMARKS")
        val saves = ProfileScreens.current(activity) as PrivateSavesFragment
        val adapter = saves.view!!.findViewById<RecyclerView>(R.id.recyclerView).adapter as GridResourcesAdapter
        // Created before its page loaded under its host, the page takes the title its view reports
        assertEquals(listOf("Baking bread at home"), adapter.items.map { it.title })
        val texts = BrowserScreens.shownTexts(activity.window.decorView)
        assertTrue(texts.toString(), texts.contains(activity.getString(R.string.flat_private_saves_fragment_title, 1)))
        // An article's tile shows no video duration
        assertTrue(BrowserScreens.shown<TextView>(activity.window.decorView).none { it.id == R.id.durationView })
    }
}

/** The WebView engine's title of the page it loaded (Robolectric's WebView gives the page's address). */
@Implements(WebView::class)
class TitledWebView : ShadowWebView() {
    var pageTitle: String? = null

    @Implementation
    override fun getTitle(): String? = pageTitle ?: super.getTitle()
}
