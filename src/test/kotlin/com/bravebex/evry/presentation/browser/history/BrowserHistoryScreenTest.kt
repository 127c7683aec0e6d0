package com.bravebex.evry.presentation.browser.history

import android.graphics.Bitmap
import com.afollestad.materialdialogs.DialogAction
import com.bravebex.evry.R
import com.bravebex.evry.presentation.browser.BrowserScreens
import com.bravebex.flat.AppHost
import com.bravebex.flat.JobScreens
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.URL

/**
 * J16: the history screen lists the pages visited in normal mode, not those of stealth mode; "Clear
 * history" on its toolbar, once confirmed, empties it and deletes the pages' saved icons, and a row's delete
 * button removes that row's page.
 */
@RunWith(RobolectricTestRunner::class)
class BrowserHistoryScreenTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun startBackend() = AppHost.useLocalBackend()
    }

    @Test
    fun visitedPageIsListed() {
        val activity = AppHost.launchApp()
        val url = BrowserScreens.pageUrl("gardens")
        val web = BrowserScreens.openPage(activity, url)
        // the page's icon, as the WebView engine hands it over
        shadowOf(web).webChromeClient.onReceivedIcon(web, Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888))
        AppHost.idle()
        val icons = File(activity.filesDir, "browser_history_icons")
        assertEquals(1, icons.list()!!.size)

        BrowserScreens.router().navigateTo("BROWSER_HISTORY")
        AppHost.idle()
        val texts = BrowserScreens.shownTexts(activity.window.decorView)
        assertTrue(texts.toString(), texts.contains(URL(url).host))

        JobScreens.tapMenuItem(activity, com.evryapp.browser.R.id.clearHistoryButtonView)
        JobScreens.tapDialogButton(DialogAction.POSITIVE)
        assertFalse(BrowserScreens.shownTexts(activity.window.decorView).contains(URL(url).host))
        assertTrue(icons.list().isNullOrEmpty())
    }

    /** A row's delete button removes that page from the history and leaves the others listed. */
    @Test
    fun deleteButtonRemovesOneEntry() {
        val activity = AppHost.launchApp()
        val kept = BrowserScreens.pageUrl("gardens")
        BrowserScreens.openPage(activity, kept)
        BrowserScreens.openPage(activity, BrowserScreens.pageUrl("stars"))
        BrowserScreens.router().navigateTo("BROWSER_HISTORY")
        AppHost.idle()

        val history = JobScreens.find<BrowserHistoryFragment>(activity)!!.view!!
        JobScreens.tapShown(history.findViewById(R.id.deleteImageView))
        JobScreens.layOut(activity)
        assertEquals(listOf(kept), BrowserScreens.shownTexts(history).filter { it.startsWith("http") })
    }
}
