package com.bravebex.flat.utils

import android.app.Application
import android.os.Looper
import com.google.firebase.FirebaseApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FirebaseConfigurationFetcherTest {

    @Test
    fun answersFromXmlDefaultsAfterTheFetchCompletes() {
        FirebaseApp.initializeApp(RuntimeEnvironment.getApplication())
        val fetcher = FirebaseConfigurationFetcher()
        var called = false

        fetcher.fetch(3600) { called = true; null }
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(called)
        assertEquals(30L, fetcher.getRemoteLong("deck_sources_limit"))
        assertEquals(true, fetcher.getRemoteBoolean("is_crawler_enabled"))
        assertEquals("", fetcher.getRemoteString("feedback_link"))
    }
}
