package com.bravebex.evry.presentation.quick_add_deck

import android.view.View
import com.bravebex.evry.R
import com.bravebex.flat.AppHost
import com.bravebex.flat.JobScreens
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J28: "Add deck" on the home screen opens the quick-add sheet; tapping a source adds a one-source deck the home list then shows. */
@RunWith(RobolectricTestRunner::class)
class QuickAddDeckJobTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun startBackend() = AppHost.useLocalBackend()
    }

    @After
    fun endApp() = JobScreens.endApp()

    @Test
    fun tappingASourceAddsItsDeck() {
        val activity = AppHost.launchApp()
        JobScreens.addSource("River news")
        JobScreens.layOut(activity)
        activity.findViewById<View>(R.id.addDeckButton).performClick()
        AppHost.idle()

        val sheet = JobScreens.find<QuickAddDeckFragment>(activity)
        assertNotNull("quick add sheet", sheet)
        JobScreens.tap(sheet!!.dialog.window!!.decorView, "River news")

        JobScreens.layOut(activity)
        assertTrue(JobScreens.texts(activity.findViewById(R.id.recyclerView)).contains("River news"))
    }
}
