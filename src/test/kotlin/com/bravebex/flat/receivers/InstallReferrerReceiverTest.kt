/*
 * Calls the receiver directly, with a referrer whose utm_term value itself contains '=' and is
 * followed by a bare key and a trailing '&'.
 */
package com.bravebex.flat.receivers

import android.app.Application
import android.content.Intent
import com.bravebex.flat.events.ReferrerUserIdReceivedEvent
import de.greenrobot.event.EventBus
import `in`.bravebex.launcher.getProperty
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class InstallReferrerReceiverTest {

    @Test
    fun installReferrerStoresUtmTermAsReferrerUserId() {
        val app = RuntimeEnvironment.getApplication()
        val intent = Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "utm_source=invite&utm_term=user=42&c&")

        InstallReferrerReceiver().onReceive(app, intent)

        // The kept value runs from after "utm_term=" to the next '&', giving "user=42": the inner
        // '=' stays, while the bare "c" and the trailing '&' are dropped.
        assertEquals("user=42", app.getProperty("referrer_userid", ""))
        // removeStickyEvent returns the removed event, so a non-null result shows the receiver
        // posted one; removing it also clears it from the default bus.
        assertNotNull(EventBus.getDefault().removeStickyEvent(ReferrerUserIdReceivedEvent::class.java))
    }
}
