package com.bravebex.evry.presentation.quick_add_deck

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import com.afollestad.materialdialogs.DialogAction
import com.bravebex.evry.R
import com.bravebex.evry.presentation.browser.BrowserScreens
import com.bravebex.evry.presentation.sources.SourcesFragment
import com.bravebex.flat.AppHost
import com.bravebex.flat.JobScreens
import com.bravebex.networking.services.models.sources.TextSourceModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J28: "Add deck" on the home screen opens the quick-add sheet; tapping a source adds a one-source deck the home list then shows. */
@RunWith(RobolectricTestRunner::class)
class QuickAddDeckJobTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun startBackend() = AppHost.useLocalBackend()
    }

    private fun openSheet(activity: Activity): View {
        JobScreens.layOut(activity)
        activity.findViewById<View>(R.id.addDeckButton).performClick()
        AppHost.idle()
        val sheet = JobScreens.find<QuickAddDeckFragment>(activity)
        assertNotNull("quick add sheet", sheet)
        return sheet!!.dialog.window!!.decorView
    }

    @Test
    fun tappingASourceAddsItsDeck() {
        val activity = AppHost.launchApp()
        JobScreens.addSource("River news")
        JobScreens.tap(openSheet(activity), "River news")

        JobScreens.layOut(activity)
        assertTrue(JobScreens.texts(activity.findViewById(R.id.recyclerView)).contains("River news"))
    }

    /**
     * A word that finds nothing leaves the search page empty, and it takes the taps on it.
     * Searching the sheet for the backend's own address finds its sources, the backend's feed among them;
     * a source's preview, opened by its button, adds the source's deck when its select button is tapped.
     */
    @Test
    fun searchingTheLocalAddressShowsItsSources() {
        val activity = AppHost.launchApp()
        JobScreens.addSource("River news")
        val sheet = openSheet(activity)
        sheet.findViewById<View>(R.id.searchImageView).performClick()
        AppHost.idle()
        // a word that finds nothing hides the list: a finger on the blank page stays on it, nothing under it opens
        sheet.findViewById<EditText>(R.id.searchEditText).setText("zzqxv")
        AppHost.idle()
        val searchPage = JobScreens.find<QuickAddDeckSearchFragment>(activity)!!
        JobScreens.tapShown(searchPage.view!!)
        assertSame(searchPage, JobScreens.find<QuickAddDeckSearchFragment>(activity))
        assertNull(JobScreens.find<SourcesFragment>(activity))
        sheet.findViewById<EditText>(R.id.searchEditText).setText("127.0.0.1")
        AppHost.idle()
        JobScreens.tap(searchPage.view!!.findViewById(R.id.recyclerView), "127.0.0.1")
        JobScreens.layOut(sheet)
        assertTrue(JobScreens.texts(sheet).toString(), JobScreens.texts(sheet).containsAll(listOf("Local pages", "River news")))

        AppHost.bindCrawlerService()
        val river = BrowserScreens.views(sheet).first { it.id == R.id.previewButton && "River news" in JobScreens.texts(it.parent as View) }
        JobScreens.tapShown(river)
        JobScreens.tapDialogButton(DialogAction.POSITIVE)
        JobScreens.layOut(activity)
        assertTrue(JobScreens.texts(activity.findViewById(R.id.recyclerView)).contains("River news"))
    }

    /** The sheet's list hears of the add-feed row that comes with the first source and goes with the last one. */
    @Test
    fun theListIsToldOfTheAddFeedRow() {
        val adapter = QuickAddDeckAdapter {}
        var announced = adapter.itemCount
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) { announced += itemCount }
            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) { announced -= itemCount }
        })

        adapter.items = listOf(TextSourceModel("river", "River news"), TextSourceModel("lake", "Lake news"))
        assertEquals(adapter.itemCount, announced)
        adapter.items = emptyList()
        assertEquals(adapter.itemCount, announced)
    }
}
