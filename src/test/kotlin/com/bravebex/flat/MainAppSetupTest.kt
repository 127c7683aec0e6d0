/*
 * Checks, under Robolectric, what the application has prepared before any activity starts and what
 * launching it adds. The first test reads stored properties and a remote config value through the
 * app's injector. It then launches the app and looks on the default EventBus for a subscriber and
 * for sticky events posted from the config. The second test resolves several start-up types from
 * the same injector and fills the fields of a messaging service and an activity. It checks that
 * the activity gets the same Router instance the injector hands out.
 */
package com.bravebex.flat

import com.bravebex.evry.notifications.BravebexFirebaseMessagingService
import com.bravebex.evry.presentation.browser.history.BrowserHistoryPresenter
import com.bravebex.flat.activities.FlatActivity
import com.bravebex.flat.events.sources.DeckSourcesLimitEvent
import com.bravebex.flat.interactors.ShareInteractor
import com.bravebex.flat.presenters.SplashPresenter
import com.bravebex.flat.utils.ActionTrackerEventCatcher
import com.bravebex.fulldiveauth.interactors.BravebexAuthInteractor
import com.bravebex.infrastructure.IRemoteConfigFetcher
import com.bravebex.networking.events.StubServiceEvent
import com.bravebex.remote.events.YoukuStreamFetcherEvent
import de.greenrobot.event.EventBus
import `in`.bravebex.launcher.getProperty
import io.michaelrocks.lightsaber.getInstance
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import ru.terrakok.cicerone.Router

/**
 * J7 app setup: what MainApp.onCreate prepares, and the injector it builds from
 * ApplicationComponent providing the objects the start-up jobs use.
 */
@RunWith(RobolectricTestRunner::class)
class MainAppSetupTest {

    /**
     * Runs once before any test in the class, so every test's app start finds the local backend
     * already set up through AppHost.
     */
    companion object {
        @JvmStatic
        @BeforeClass
        fun startBackend() = AppHost.useLocalBackend()
    }

    /**
     * A getter rather than a stored value, because Robolectric creates a fresh application for
     * each test; the cast fails if the configured application is not MainApp.
     */
    private val app get() = RuntimeEnvironment.getApplication() as MainApp

    @Test
    fun firstStartRecordsVersionReadsConfigDefaultsAndStartsServices() {
        // Reading 0 rather than the -1 fallback shows that the property was already written before
        // the test body ran.
        assertEquals(0, app.getProperty("executecount", -1))
        // On this first start the last-installed-version key already holds the expected value; -1
        // would mean nothing was stored.
        assertEquals(4190030, app.getProperty(MainApp.KEY_LAST_INSTALLED_APP_VERSION, -1))
        // Before the app is launched, the fetcher already answers 30 for deck_sources_limit, the
        // same value the sticky event carries afterwards.
        assertEquals(30L, app.injector.getInstance(IRemoteConfigFetcher::class).getRemoteLong("deck_sources_limit"))

        AppHost.launchApp()
        assertTrue(EventBus.getDefault().hasSubscriberForEvent(StubServiceEvent::class.java))
        // The remote config fetch completed, so the values of config_defaults.xml were posted.
        assertEquals(30, EventBus.getDefault().getStickyEvent(DeckSourcesLimitEvent::class.java).limit)
        // Sticky events stay on the default bus after being posted, so they can still be read once
        // launchApp returns.
        assertEquals(YoukuStreamFetcherEvent(3), EventBus.getDefault().getStickyEvent(YoukuStreamFetcherEvent::class.java))
    }

    @Test
    fun injectorProvidesTheStartUpObjects() {
        val injector = app.injector
        listOf(SplashPresenter::class, BravebexAuthInteractor::class, ShareInteractor::class,
                ActionTrackerEventCatcher::class, BrowserHistoryPresenter::class).forEach {
            // Each type must resolve to an instance from the injector; a null result fails the
            // assertion.
            assertNotNull(injector.getInstance(it))
        }

        // Built with its constructor rather than by Android, so its injected fields stay empty
        // until injectMembers fills them.
        val service = BravebexFirebaseMessagingService()
        injector.injectMembers(service)
        assertNotNull(service.pushNotificationInteractor)
        assertNotNull(service.messageManager)
        val activity = FlatActivity()
        injector.injectMembers(activity)
        // assertSame checks identity, so it passes only if the injector hands out one Router
        // instance and the activity receives that same object.
        assertSame(injector.getInstance(Router::class), activity.router)
    }
}
