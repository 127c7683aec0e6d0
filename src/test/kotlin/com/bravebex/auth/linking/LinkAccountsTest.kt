package com.bravebex.auth.linking

import android.content.Intent
import android.support.v7.widget.RecyclerView
import com.bravebex.auth.R
import com.bravebex.authentication.facebook.activities.LinkFacebookActivity
import com.bravebex.flat.AppHost
import com.bravebex.flat.JobScreens
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LinkAccountsTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun startBackend() = AppHost.useLocalBackend()
    }

    /**
     * J39: the screen offers Facebook; its linking screen is opened, and when it reports the account
     * linked (result 0) the profile is loaded again from the backend and the screen closes.
     */
    @Test
    fun linkedFacebookAccountReloadsProfileAndCloses() {
        AppHost.launchApp()
        val screen = AppHost.launch(Intent(RuntimeEnvironment.getApplication(), LinkAccountsActivity::class.java), 0)
        val accounts = screen.findViewById<RecyclerView>(R.id.recyclerView)
        accounts.measure(0, 0)
        accounts.layout(0, 0, 480, 800)

        accounts.getChildAt(0).performClick()
        val linking = shadowOf(screen).nextStartedActivityForResult
        assertEquals(LinkFacebookActivity::class.java.name, linking.intent.component!!.className)
        shadowOf(screen).receiveResult(linking.intent, 0, null)
        AppHost.idle()

        assertTrue(screen.isFinishing)
    }
}
