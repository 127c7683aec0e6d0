/*
 * Launches the app twice against the local backend. The first start must open FlatActivity and
 * leave an access token whose profile username begins with "guest-". A single-source deck is then
 * added through MyDecksInteractor. The second start must keep the same token and show the deck's
 * name among the visible texts.
 */
package com.bravebex.flat.activities

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bravebex.auth.preferences.AccessTokenHolder
import com.bravebex.flat.AppHost
import com.bravebex.flat.BackendUser
import com.bravebex.flat.MainApp
import com.bravebex.flat.interactors.MyDecksInteractor
import com.bravebex.networking.services.models.sources.TextSourceModel
import io.michaelrocks.lightsaber.getInstance
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * J1 launch and J2 anonymous account: the launcher's start signs in against the local backend and the
 * home screen lists the decks the user made.
 */
@RunWith(RobolectricTestRunner::class)
class SplashLaunchTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun startBackend() = AppHost.useLocalBackend()
    }

    @Test
    fun launchSignsInAnonymouslyAndHomeListsMyDecks() {
        assertTrue(AppHost.launchApp() is FlatActivity)
        val injector = (RuntimeEnvironment.getApplication() as MainApp).injector
        // The !! fails the test if the first launch stored no access token.
        val token = injector.getInstance(AccessTokenHolder::class).getBraveBexAccessToken()!!
        assertTrue(BackendUser.of(token).profile().getString("username").startsWith("guest-"))

        injector.getInstance(MyDecksInteractor::class).run {
            // initialize is called before the deck is added.
            initialize()
            addSingleSourceDeck(TextSourceModel("local-feed", "Local pages"))
        }
        // Lets the deck be saved before the app is launched again.
        AppHost.idle()

        val home = AppHost.launchApp()
        // An unchanged token shows that the second launch reused the stored account rather than
        // signing in again.
        assertEquals(token, injector.getInstance(AccessTokenHolder::class).getBraveBexAccessToken())
        assertTrue(texts(home.window.decorView).contains("Local pages"))
    }

    /**
     * Collects the texts of visible views depth-first. A hidden view drops its whole subtree, and
     * a TextView's own text is taken without looking further into it.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
