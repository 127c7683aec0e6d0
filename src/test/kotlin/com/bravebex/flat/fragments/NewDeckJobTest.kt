package com.bravebex.flat.fragments

import android.view.View
import android.widget.EditText
import com.bravebex.evry.R
import com.bravebex.flat.AppHost
import com.bravebex.flat.JobScreens
import com.bravebex.flat.interactors.MyDecksInteractor
import io.michaelrocks.lightsaber.getInstance
import org.junit.After
import org.junit.Assert.assertNotNull
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.terrakok.cicerone.Router

/** J29: "New deck" lists the sources; picking one, confirming and naming the deck adds it to the user's decks. */
@RunWith(RobolectricTestRunner::class)
class NewDeckJobTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun startBackend() = AppHost.useLocalBackend()
    }

    @After
    fun endApp() = JobScreens.endApp()

    @Test
    fun pickedSourcesBecomeANamedDeck() {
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
        confirm!!.view!!.findViewById<EditText>(R.id.deckNameView).setText("Rivers")
        shadowOf(activity).clickMenuItem(R.id.doneButtonItem)
        AppHost.idle()

        JobScreens.injector.getInstance(MyDecksInteractor::class).loadMyDecks(true)
        AppHost.idle()
        assert(JobScreens.texts(activity.window.decorView).contains("Rivers")) { JobScreens.texts(activity.window.decorView) }
    }
}
