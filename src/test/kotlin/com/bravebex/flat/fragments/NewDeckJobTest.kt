package com.bravebex.flat.fragments

import android.view.View
import android.widget.EditText
import com.bravebex.evry.R
import com.bravebex.flat.AppHost
import com.bravebex.flat.JobScreens
import io.michaelrocks.lightsaber.getInstance
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.fakes.RoboMenuItem
import ru.terrakok.cicerone.Router

/**
 * J29: "New deck" lists the sources; a picked source goes into the deck the confirm screen then shows, and
 * Done saves the named deck at the server.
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
        // what the home screen's "New deck" menu item does
        JobScreens.injector.getInstance(Router::class).navigateTo("CREATE_DECK")
        AppHost.idle()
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
        confirm.onOptionsItemSelected(RoboMenuItem(R.id.doneButtonItem))
        AppHost.idle()
        assertTrue(JobScreens.myDeckTitlesAtServer().contains("Boats"))
    }
}
