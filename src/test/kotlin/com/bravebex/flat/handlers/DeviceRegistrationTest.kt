/*
 * Checks what one launch of the app does at the backend and on the bus. A listener registered
 * before the launch records each successful topics answer. After the launch, the last topics, the
 * sticky referral event and the backend's list of registered devices are compared with the
 * signed-in user and the Firebase token. The listener is unregistered after every test so it does
 * not outlive the test on the default bus.
 */
package com.bravebex.flat.handlers

import com.bravebex.auth.preferences.AccessTokenHolder
import com.bravebex.flat.AppHost
import com.bravebex.flat.BackendUser
import com.bravebex.flat.MainApp
import com.bravebex.networking.events.SocialPushTopicsEvent
import com.bravebex.evry.presentation.profile.ProfileScreens
import com.google.firebase.iid.FirebaseInstanceId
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
 * J5 device registration: once the social service is up and the user signed in, the handler registers
 * the device's push token (from Firebase Instance ID) with the backend and asks for the push topics and
 * the user's referral link.
 */
@RunWith(RobolectricTestRunner::class)
class DeviceRegistrationTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun startBackend() = AppHost.useLocalBackend()
    }

    /**
     * Topics from each SocialPushTopicsEvent with status 1; other statuses are ignored, so last()
     * fails when no successful answer came.
     */
    private val topics = mutableListOf<List<String>>()
    private val listener = object {
        @Suppress("unused")
        fun onEvent(event: SocialPushTopicsEvent) { if (event.status == 1) topics.add(event.topics) }
    }

    @After
    fun stopListening() = EventBus.getDefault().unregister(listener)

    @Test
    fun launchRegistersDeviceAndFetchesTopicsAndReferralLink() {
        // Registered before the launch so that events posted while the app starts are caught.
        EventBus.getDefault().register(listener)
        AppHost.launchApp()

        assertEquals(listOf("news", "updates"), topics.last())
        val app = RuntimeEnvironment.getApplication() as MainApp
        // The user is looked up by the access token the app stored in its injector; !! fails the
        // test if none was stored.
        val me = BackendUser.of(app.injector.getInstance(AccessTokenHolder::class).getBraveBexAccessToken()!!)
        val link = EventBus.getDefault().getStickyEvent(ReferralUrlReadyEvent::class.java)!!.url
        // Only the query after the first '?' is compared, so a user with id abc must get a link
        // ending in "?utm_term=abc".
        assertEquals("utm_term=${me.id}", link.substringAfter('?'))
        val devices = ProfileScreens.call("GET", "/v2/notifications/register-device", ProfileScreens.appToken())
        // single demands exactly one registered device, and it must be this Firebase token.
        assertEquals(FirebaseInstanceId.getInstance().token, devices.asJsonArray.single().asString)
    }
}
