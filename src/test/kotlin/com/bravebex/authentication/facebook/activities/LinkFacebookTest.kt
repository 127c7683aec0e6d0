package com.bravebex.authentication.facebook.activities

import com.bravebex.flat.AppHost
import com.bravebex.flat.JobScreens
import com.bravebex.infrastructure.events.IResponseEvent
import com.bravebex.networking.services.data.UserAuthenticatedData
import com.bravebex.networking.services.events.AddingProviderResponseEvent
import com.bravebex.networking.services.events.UserAuthenticatedRequestEvent
import de.greenrobot.event.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.CopyOnWriteArrayList

/**
 * J41: Facebook's login itself is the real service and its SDK is not set up in this build (no app id), so
 * LinkFacebookActivity is not started here. What the app does with the token Facebook hands back
 * (LinkFacebookPresenter.onSuccess posts it) is: the backend is asked to add the provider, and its
 * refusal comes back to the linking screen with the server's code.
 */
@RunWith(RobolectricTestRunner::class)
class LinkFacebookTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun startBackend() = AppHost.useLocalBackend()
    }

    private val answers = CopyOnWriteArrayList<AddingProviderResponseEvent>()
    private val listener = object {
        @Suppress("unused")
        fun onEvent(event: AddingProviderResponseEvent) {
            answers.add(event)
        }
    }

    @After
    fun tearDown() {
        EventBus.getDefault().unregister(listener)
    }

    @Test
    fun refusedFacebookLinkComesBackWithServerCode() {
        AppHost.launchApp()
        EventBus.getDefault().register(listener)

        EventBus.getDefault().post(UserAuthenticatedRequestEvent(UserAuthenticatedData("facebook", "fb-token")))
        AppHost.idle(5)

        assertEquals(IResponseEvent.PERMANENT_ERROR, answers.last().status)
        assertEquals("provider_unavailable", answers.last().code)
    }
}
