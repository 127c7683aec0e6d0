package com.bravebex.flat.handlers

import com.bravebex.auth.preferences.AccessTokenHolder
import com.bravebex.flat.AppHost
import com.bravebex.flat.BackendUser
import com.bravebex.flat.MainApp
import com.bravebex.networking.events.SocialPushTopicsEvent
import de.greenrobot.event.EventBus
import `in`.bravebex.launcher.events.ReferralUrlReadyEvent
import io.michaelrocks.lightsaber.getInstance
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * J5 device registration: once the social service is up and the user signed in, the handler asks for
 * the push topics and the user's referral link. (The push token itself comes from Firebase Instance ID,
 * whose stand-in issues none, so the register-device call is not reached here.)
 */
@RunWith(RobolectricTestRunner::class)
class DeviceRegistrationTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun startBackend() = AppHost.useLocalBackend()
    }

    private val topics = mutableListOf<List<String>>()
    private val listener = object {
        @Suppress("unused")
        fun onEvent(event: SocialPushTopicsEvent) { if (event.status == 1) topics.add(event.topics) }
    }

    @After
    fun stopListening() = EventBus.getDefault().unregister(listener)

    @Test
    fun launchFetchesTopicsAndReferralLink() {
        EventBus.getDefault().register(listener)
        AppHost.launchApp()

        assertEquals(listOf("news", "updates"), topics.last())
        val app = RuntimeEnvironment.getApplication() as MainApp
        val me = BackendUser.of(app.injector.getInstance(AccessTokenHolder::class).getBraveBexAccessToken()!!)
        val link = EventBus.getDefault().getStickyEvent(ReferralUrlReadyEvent::class.java)!!.url
        assertEquals("utm_term=${me.id}", link.substringAfter('?'))
    }
}
