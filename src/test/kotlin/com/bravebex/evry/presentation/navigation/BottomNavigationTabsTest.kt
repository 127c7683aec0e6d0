/*
 * Launches the app and inspects the screen inside BottomNavigationFragment's child container,
 * which shown() resolves. The first test checks the start screen and the tab count, switches to
 * the notifications tab, and creates a browser tab through its interactor to see the counter badge
 * change. The second drives the injected Router directly, opening settings and exiting back to
 * home.
 */
package com.bravebex.evry.presentation.navigation

import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.widget.TextView
import com.bravebex.evry.R
import com.bravebex.evry.model.interactors.BrowserTabsInteractor
import com.bravebex.evry.navigation.Screens
import com.bravebex.evry.presentation.events.UserEventsFragment
import com.bravebex.evry.presentation.home.HomeFragment
import com.bravebex.evry.presentation.settings.SettingsFragment
import com.bravebex.flat.AppHost
import com.bravebex.flat.MainApp
import com.bravebex.flat.activities.FlatActivity
import io.michaelrocks.lightsaber.getInstance
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import ru.terrakok.cicerone.Router

/**
 * J8: the bottom tab bar of the running app, its screens, its badges, and the app's router moving
 * the screens in its container.
 */
@RunWith(RobolectricTestRunner::class)
class BottomNavigationTabsTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun startBackend() = AppHost.useLocalBackend()
    }

    /**
     * A getter, so the application and its injector are read again on each use.
     */
    private val injector get() = (RuntimeEnvironment.getApplication() as MainApp).injector

    /**
     * The cast throws if the outer container holds any other fragment. An empty child container
     * returns null, which makes the callers' `is` checks false.
     */
    private fun shown(activity: FlatActivity): Fragment? =
            (activity.supportFragmentManager.findFragmentById(R.id.fragment_container) as BottomNavigationFragment)
                    .childFragmentManager.findFragmentById(R.id.child_fragment_container)

    @Test
    fun tabsOpenTheirScreensAndShowBadges() {
        val activity = AppHost.launchApp() as FlatActivity
        assertTrue(shown(activity) is HomeFragment)
        val tabs = activity.findViewById<TabLayout>(R.id.tabLayout)
        assertEquals(Screens.tabs.size, tabs.tabCount)

        tabs.getTabAt(Screens.tabs.indexOf(Screens.NOTIFICATIONS))!!.select()
        AppHost.idle()
        assertTrue(shown(activity) is UserEventsFragment)

        // subscribe() with no handlers only starts the creation, and idle lets the new count reach
        // the badge.
        injector.getInstance<BrowserTabsInteractor>().createTab(0, "about:blank").subscribe()
        AppHost.idle()
        // "1" holds only if this is the sole browser tab, which a freshly launched app gives.
        assertEquals("1", activity.findViewById<TextView>(R.id.browserTabsCounterTextView).text.toString())
    }

    @Test
    fun routerOpensAndClosesAScreen() {
        val activity = AppHost.launchApp() as FlatActivity
        val router = injector.getInstance<Router>()

        router.navigateTo(Screens.SETTINGS)
        AppHost.idle()
        assertTrue(shown(activity) is SettingsFragment)

        // exit() leaves settings, and the container shows home again.
        router.exit()
        AppHost.idle()
        assertTrue(shown(activity) is HomeFragment)
    }
}
