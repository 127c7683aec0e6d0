package com.bravebex.evry.presentation.home

import android.app.Activity
import android.support.v4.widget.SwipeRefreshLayout
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bravebex.evry.R
import com.bravebex.flat.AppHost
import com.bravebex.flat.JobScreens
import com.bravebex.flat.MainApp
import com.bravebex.flat.interactors.MyDecksInteractor
import com.bravebex.flat.layouts.DeckPreviewLayout
import com.bravebex.networking.services.models.sources.SourceModel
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
 * J9: the home screen lists the user's decks the backend holds, each previewing its first resources.
 */
@RunWith(RobolectricTestRunner::class)
class HomeDecksFeedTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun startBackend() = AppHost.useLocalBackend()

        /** Views of a type under a root, depth first. */
        fun <T : View> find(root: View, type: Class<T>): List<T> =
                if (type.isInstance(root)) listOf(type.cast(root)!!)
                else if (root is ViewGroup) (0 until root.childCount).flatMap { find(root.getChildAt(it), type) }
                else emptyList()

        /** Lays the screen out at a phone's size, lets what that starts run, and lays it out again. */
        fun show(activity: Activity) {
            repeat(2) {
                AppHost.idle(20)
                val root = activity.window.decorView
                root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY))
                root.layout(0, 0, 480, 1600)
            }
            AppHost.idle(20)
        }

        /** Launches the app, adds a deck (of the backend's feed, as quick add does) and pulls the home list to refresh. */
        fun launchWithDeck(activity: Activity = AppHost.launchApp(),
                           addDeck: (MyDecksInteractor) -> Unit = { it.addSingleSourceDeck(TextSourceModel("local-feed", "Local pages")) }): Activity {
            AppHost.bindCrawlerService()
            val injector = (RuntimeEnvironment.getApplication() as MainApp).injector
            addDeck(injector.getInstance<MyDecksInteractor>())
            AppHost.idle(50)
            val swipe = activity.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
            (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
                    .get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
            show(activity)
            return activity
        }
    }

    @Test
    fun homeListsTheUsersDecks() {
        val root = launchWithDeck().window.decorView
        val decks = find(root, DeckPreviewLayout::class.java)
        assertTrue(decks.isNotEmpty())
        assertEquals("Local pages", decks[0].findViewById<TextView>(R.id.titleView).text.toString())
        // the preview loads the deck's first resources once its window is shown
        assertTrue(JobScreens.texts(decks[0]).contains("Rivers of the world"))
    }
}
