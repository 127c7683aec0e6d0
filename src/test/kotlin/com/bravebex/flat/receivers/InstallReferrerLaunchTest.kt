/*
 * Sends the store's referrer broadcast before the app starts, then launches the app. It checks at
 * the backend that the inviter's referral count is 1, and checks locally that the stored referrer
 * id is cleared back to the empty default once it has been used.
 */
package com.bravebex.flat.receivers

import android.content.Intent
import com.bravebex.flat.AppHost
import com.bravebex.flat.BackendUser
import `in`.bravebex.launcher.getProperty
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * J6 install referrer: the store's INSTALL_REFERRER broadcast names the inviting user; the app's first
 * start credits that user with a referral, once.
 */
@RunWith(RobolectricTestRunner::class)
class InstallReferrerLaunchTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun startBackend() = AppHost.useLocalBackend()
    }

    @Test
    fun installThroughAnInviteCreditsTheInviter() {
        val app = RuntimeEnvironment.getApplication()
        val inviter = BackendUser.register()
        // setPackage limits the broadcast to this app's own receivers.
        app.sendBroadcast(Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.packageName)
                .putExtra("referrer", "utm_source=invite&utm_term=${inviter.id}"))
        // Lets the receiver handle the broadcast and store the inviter's id before the check.
        AppHost.idle(1)
        assertEquals(inviter.id, app.getProperty("referrer_userid", ""))

        AppHost.launchApp()

        assertEquals(1, inviter.profile().getInt("referralsCount"))
        // "" is the default passed to getProperty, so this passes only when the stored id is gone
        // or empty.
        assertEquals("", app.getProperty("referrer_userid", ""))
    }
}
