package com.bravebex.flat.fragments

import android.os.Looper
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.SearchView
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import com.bravebex.evry.R
import com.bravebex.evry.presentation.browser.BrowserScreens
import com.bravebex.flat.AppHost
import com.bravebex.flat.JobScreens
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * J29: "New deck" from the home menu lists the sources; a picked source goes into the deck the confirm
 * screen then shows, and Done on its toolbar saves the named deck at the server and closes the screen.
 */
@RunWith(RobolectricTestRunner::class)
class NewDeckJobTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun startBackend() = AppHost.useLocalBackend()
    }

    @Test
    fun aPickedSourceGoesIntoTheDeckToConfirm() {
        val activity = AppHost.launchApp()
        JobScreens.addSource("River news")
        JobScreens.openNewDeck(activity)
        val newDeck = JobScreens.find<NewDeckFragment>(activity)
        assertNotNull(newDeck)
        val top = JobScreens.find<TopSourcesAndDecksFragment>(activity)!!
        JobScreens.tap(top.view!!, "River news")
        newDeck!!.view!!.findViewById<View>(R.id.confirmButton).performClick()
        AppHost.idle()

        val confirm = JobScreens.find<ConfirmDeckFragment>(activity)
        assertNotNull(confirm)
        // the deck to confirm holds the picked source
        assertTrue(JobScreens.texts(confirm!!.view!!).contains("River news"))
        confirm.view!!.findViewById<EditText>(R.id.deckNameView).setText("Boats")
        JobScreens.tapMenuItem(activity, R.id.doneButtonItem)
        assertTrue(JobScreens.myDeckTitlesAtServer().contains("Boats"))
        // the screen closes 200 ms after the save; AppHost.idle runs the main looper without moving its clock
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        AppHost.idle()
        // the screen and its "creating" dialog are gone
        assertNull(JobScreens.find<NewDeckFragment>(activity))
        assertNull((activity as FragmentActivity).supportFragmentManager.findFragmentByTag("ADD_DECK_DIALOG_TAG"))
    }

    /** The source search finds the sources of a domain the backend holds; one picked there goes into the deck to confirm. */
    @Test
    fun aSourceFoundByItsDomainGoesIntoTheDeckToConfirm() {
        val activity = AppHost.launchApp()
        JobScreens.addSource("Lock news")
        JobScreens.openNewDeck(activity)
        JobScreens.tapShown(JobScreens.find<TopSourcesAndDecksFragment>(activity)!!.view!!.findViewById(R.id.searchButtonView))
        JobScreens.find<SourceSearchFragment>(activity)!!.view!!.findViewById<SearchView>(R.id.searchView).setQuery("127.0.0.1", false)
        AppHost.idle()
        val results = JobScreens.fragments(activity).filterIsInstance<SourceSearchResultListFragment>().single { it.arguments!!.getInt("type") == 1 }
        JobScreens.tap(results.view!!, "127.0.0.1")
        JobScreens.tap(JobScreens.find<SourceDomainSourcesFragment>(activity)!!.view!!, "Lock news")
        // the sheet of picked sources peeks at its header; a tap there raises it with its confirm button
        val newDeck = JobScreens.find<NewDeckFragment>(activity)!!.view!!
        JobScreens.tapShown(newDeck.findViewById(R.id.headerDeckStatusLayout))
        BrowserScreens.slide(activity)
        JobScreens.tapShown(newDeck.findViewById(R.id.confirmButton))

        assertTrue(JobScreens.texts(JobScreens.find<ConfirmDeckFragment>(activity)!!.view!!).contains("Lock news"))
    }

    /** The source search's toolbar leads up to the top sources, where the source picked before is still picked. */
    @Test
    fun upFromTheSourceSearchKeepsThePickedSource() {
        val activity = AppHost.launchApp()
        JobScreens.addSource("Lake news")
        JobScreens.openNewDeck(activity)
        val picking = JobScreens.find<TopSourcesAndDecksFragment>(activity)!!.view!!
        JobScreens.tap(picking, "Lake news")
        JobScreens.tapShown(picking.findViewById(R.id.searchButtonView))
        val search = JobScreens.find<SourceSearchFragment>(activity)!!.view!!
        JobScreens.tapShown(BrowserScreens.shown<ImageButton>(search.findViewById(R.id.toolbar)).single())
        // the lists come back from the app's cache 400 ms later
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        AppHost.idle()
        JobScreens.layOut(activity)
        val top = JobScreens.find<TopSourcesAndDecksFragment>(activity)!!.view!!
        // the top sources are shown again, their row of the picked source checked
        val title = BrowserScreens.shown<TextView>(top).single { it.text.toString() == "Lake news" }
        assertTrue((title.parent.parent as View).findViewById<CheckBox>(R.id.addSourceCheckBox).isChecked)
    }

    /** The sheet of picked sources peeks at its header below the list: a source's row where it peeked before shows and is picked. */
    @Test
    fun aSourceRowWhereTheSheetPeekedShowsAndIsPicked() {
        val activity = AppHost.launchApp()
        JobScreens.openNewDeck(activity)
        val row = BrowserScreens.shown<TextView>(JobScreens.find<TopSourcesAndDecksFragment>(activity)!!.view!!)
                .first { it.text.toString() == "Local pages" }.parent.parent as View
        JobScreens.tapShown(row)
        JobScreens.layOut(activity)

        assertTrue(row.findViewById<CheckBox>(R.id.addSourceCheckBox).isChecked)
        // the row is the topmost view at its place: the sheet starts below it
        val (rowTop, sheetTop) = listOf<View>(row, activity.findViewById(R.id.selectedSourcesLayout)).map { IntArray(2).apply(it::getLocationOnScreen)[1] }
        assertTrue("the sheet at y=$sheetTop covers the row at y=$rowTop", rowTop + row.height <= sheetTop)
    }
}
