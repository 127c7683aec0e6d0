package com.bravebex.evry.presentation.upgrade

import android.content.Intent
import android.view.View
import com.bravebex.evry.R
import com.bravebex.evry.presentation.base.ErrorHandler
import com.bravebex.flat.AppHost
import com.bravebex.flat.JobScreens
import io.michaelrocks.lightsaber.getInstance
import okhttp3.MediaType
import okhttp3.ResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.After
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import retrofit2.HttpException
import retrofit2.Response

/** J36: an HTTP 419 from the server sends the user to the upgrade screen, whose button opens the store page. */
@RunWith(RobolectricTestRunner::class)
class ForcedUpgradeTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun startBackend() = AppHost.useLocalBackend()
    }

    @After
    fun endApp() = JobScreens.endApp()

    @Test
    fun status419OpensUpgradeScreenThatLeadsToTheStore() {
        val activity = AppHost.launchApp()
        val tooOld = HttpException(Response.error<Any>(419, ResponseBody.create(MediaType.parse("application/json"), "{}")))
        JobScreens.injector.getInstance(ErrorHandler::class).proceed(tooOld)
        AppHost.idle()

        val upgrade = JobScreens.find<UpgradeAppFragment>(activity)
        assertNotNull(upgrade)
        upgrade!!.view!!.findViewById<View>(R.id.upgradeButton).performClick()
        val store = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("market://details?id=" + activity.packageName, store.dataString)
    }
}
