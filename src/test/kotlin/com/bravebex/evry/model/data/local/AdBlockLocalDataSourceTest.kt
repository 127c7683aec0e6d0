/*
 * Loads the ad-block domain list from the app's raw resource through AdBlockLocalDataSource, and
 * checks that a known ad domain is in the list.
 */
package com.bravebex.evry.model.data.local

import android.app.Application
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AdBlockLocalDataSourceTest {

    @Test
    fun blackListIsReadFromTheRawResource() {
        // blockingGet waits on the test thread for the single list the source emits.
        val domains = AdBlockLocalDataSource(RuntimeEnvironment.getApplication()).getDomainsBlackList().blockingGet()

        assertTrue("doubleclick.net" in domains)
    }
}
