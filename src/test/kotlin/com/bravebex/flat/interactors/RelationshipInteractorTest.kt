/*
 * Tests the interactor's profile round trip on a private EventBus with no backend.
 * ProfileAnsweringService, registered on the same bus, answers each profile request with a
 * ProfileItem built from the requested user id. The test checks that the interactor hands that
 * profile to its listener, idling the main looper after the request before reading what the
 * listener got.
 */
package com.bravebex.flat.interactors

import android.app.Application
import android.os.Bundle
import android.os.Looper
import com.bravebex.auth.listeners.IProfile
import com.bravebex.infrastructure.EventBusWrapper
import com.bravebex.infrastructure.events.IEventBus
import com.bravebex.networking.events.SocialProfileEvent
import com.bravebex.networking.events.SocialRequestEvent
import com.bravebex.networking.model.ProfileItem
import de.greenrobot.event.EventBus
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Answers profile requests on the bus the way the social service does.
 */
class ProfileAnsweringService(private val eventBus: IEventBus) {
    /**
     * Only REQUEST_PROFILE requests are answered; others get no reply. The answer carries the
     * request's identity, status 1 and an empty bundle. For example, a request for "user-42" comes
     * back as a profile with uid "user-42".
     */
    fun onEvent(request: SocialRequestEvent) {
        if (request.requestMean == SocialRequestEvent.REQUEST_PROFILE) {
            val profile = ProfileItem().apply { uid = request.bundle.getString("userId") }
            eventBus.post(SocialProfileEvent(request.requestIdentity, 1, Bundle(), profile))
        }
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RelationshipInteractorTest {

    @Test
    fun profileRequestedOnTheBusReachesTheListener() {
        val eventBus = EventBusWrapper(EventBus())
        eventBus.register(ProfileAnsweringService(eventBus))
        val interactor = RelationshipInteractor(eventBus)
        // Initialized before the listener is set and before any request is made.
        interactor.initialize()
        val loaded = mutableListOf<String?>()
        interactor.profileListener = object : IProfile {
            override fun onLoad(profile: ProfileItem) {
                loaded.add(profile.uid)
            }

            override fun onFailed() {}
        }

        interactor.requestProfile("user-42")
        // Runs the main looper's pending work so the answer reaches the listener before the
        // assertion.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf("user-42"), loaded)
    }
}
