package com.bravebex.flat.fragments

import android.app.Activity
import android.content.pm.ActivityInfo
import android.view.View
import com.bravebex.evry.R
import com.bravebex.flat.AppHost
import com.bravebex.flat.JobScreens
import com.bravebex.flat.interactors.MyDecksInteractor
import com.bravebex.flat.interactors.data.SuccessListResponse
import com.bravebex.networking.model.UserDeckModel
import com.bravebex.networking.services.models.DeckModel
import io.michaelrocks.lightsaber.getInstance
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.terrakok.cicerone.Router

/**
 * J30: "Edit decks" lists the user's decks; removing one and pressing Done deletes it at the server.
 * A removal not yet saved stays when the user leaves the app and returns.
 * J33: the first custom deck there brings the swipe-to-delete tutorial over the screen.
 */
@RunWith(RobolectricTestRunner::class)
class EditDecksJobTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun startBackend() = AppHost.useLocalBackend()
    }

    private fun addDeck(title: String) {
        val deck = DeckModel().apply { this.title = title }
        JobScreens.injector.getInstance(MyDecksInteractor::class).run {
            subscribe()
            addDeck(UserDeckModel(deck, "custom", true))
        }
        AppHost.idle()
    }

    /** The user's decks Morning and Evening, and "Edit decks" opened on them. */
    private fun openEditDecks(): Pair<Activity, EditDiveFragment> {
        val activity = AppHost.launchApp()
        addDeck("Morning")
        addDeck("Evening")
        JobScreens.injector.getInstance(Router::class).navigateTo("EDIT_DIVE")
        AppHost.idle()
        val screen = JobScreens.find<EditDiveFragment>(activity)
        assertNotNull(screen)
        return activity to screen!!
    }

    /** Removes the first deck; the delete tutorial lies over the screen until a tap moves past it. */
    private fun removeFirst(activity: Activity, screen: EditDiveFragment) {
        screen.presenter.onRemoveClick(0)
        JobScreens.tapShown(activity.findViewById(R.id.tutorialFragmentContainer))
    }

    @Test
    fun removingADeckDeletesItAtTheServer() {
        val (activity, screen) = openEditDecks()
        assertEquals(listOf("Morning", "Evening"), screen.presenterDeckTitles())

        removeFirst(activity, screen)
        JobScreens.tapMenuItem(activity, R.id.doneButtonItem)
        AppHost.idle()
        assertEquals(listOf("Evening"), JobScreens.myDeckTitlesAtServer())
    }

    @Test
    fun aRemovalStaysPendingWhenTheUserLeavesAndReturns() {
        val (activity, screen) = openEditDecks()
        removeFirst(activity, screen)

        AppHost.leaveAndReturn()
        assertEquals(listOf("Evening"), screen.presenterDeckTitles())
        JobScreens.tapMenuItem(activity, R.id.doneButtonItem)
        AppHost.idle()
        assertEquals(listOf("Evening"), JobScreens.myDeckTitlesAtServer())
    }

    @Test
    fun aCustomDeckBringsTheDeleteTutorialOnce() {
        val activity = AppHost.launchApp()
        addDeck("Morning")
        JobScreens.injector.getInstance(Router::class).navigateTo("EDIT_DIVE")
        AppHost.idle()
        val tutorial = JobScreens.find<TutorialFragment>(activity)
        assertNotNull(tutorial)
        // a tap on the overlay moves past its only page
        tutorial!!.view!!.findViewById<View>(R.id.tutorialFragmentContainer).performClick()
        AppHost.idle()
        assertNull(JobScreens.find<TutorialFragment>(activity))
        // the screen turns freely again once the tutorial, which holds it upright, is gone
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_USER, activity.requestedOrientation)

        JobScreens.injector.getInstance(Router::class).navigateTo("EDIT_DIVE")
        AppHost.idle()
        assertNull(JobScreens.find<TutorialFragment>(activity))
    }

    /**
     * J29: a deck saved or deleted from its edit screen is reported done also when the app holds no list of
     * decks, as after new interests dropped it, so the screen's progress ends.
     */
    @Test
    fun anEditAndARemovalAreReportedWithoutAHeldListOfDecks() {
        AppHost.launchApp()
        addDeck("Morning")
        val interactor = JobScreens.injector.getInstance(MyDecksInteractor::class)
        var deck: UserDeckModel? = null
        interactor.subscribe { if (it is SuccessListResponse) deck = it.items.single() }
        interactor.loadMyDecks(true)
        AppHost.idle()
        val reported = mutableListOf<String>()
        interactor.subscribeListener(object : MyDecksInteractor.Listener {
            override fun onDeckAdded(success: Boolean) {}
            override fun onDeckRemoved(success: Boolean) { reported += "removed $success" }
            override fun onDeckChangesSaved(success: Boolean) { reported += "saved $success" }
        })

        interactor.invalidateSavedMyDecks()
        interactor.updateDeck(deck!!.apply { title = "Dawn" })
        AppHost.idle()
        interactor.invalidateSavedMyDecks()
        interactor.removeDeck(deck!!.id)
        AppHost.idle()
        assertEquals(listOf("saved true", "removed true"), reported)
    }

    private fun EditDiveFragment.presenterDeckTitles(): List<String> {
        JobScreens.layOut(activity!!)
        return JobScreens.texts(view!!).filter { it == "Morning" || it == "Evening" }
    }
}
