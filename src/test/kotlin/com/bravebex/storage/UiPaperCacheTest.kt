/*
 * Exercises UiPaperCache as Robolectric runs it, with a single-thread worker and a PaperCache
 * under the app's cache directory. setUp initialises Paper before the cache is built on it. The
 * read helper requests a timed value, waits until the worker is idle and runs the main looper. It
 * then reports whether the callback ran and what it received.
 */
package com.bravebex.storage

import android.app.Application
import android.os.Looper

import com.bravebex.flat.utils.AndroidUiRoutines
import com.bravebex.infrastructure.EmptyLogger
import com.bravebex.infrastructure.storage.StorageRecordIdentity
import io.paperdb.Paper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * The UI cache as StorageModule builds it: Paper underneath, one worker thread, results posted
 * back to the main thread.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class UiPaperCacheTest {

    private val worker = Executors.newSingleThreadExecutor()
    private lateinit var cache: UiPaperCache
    private val identity = StorageRecordIdentity("resourceCategory", "resourceId")

    @Before
    fun setUp() {
        val context = RuntimeEnvironment.getApplication()
        Paper.init(context)
        cache = UiPaperCache(AndroidUiRoutines(), worker, PaperCache(context.cacheDir.absolutePath), EmptyLogger(), true)
    }

    private fun <T> read(seconds: Int): Pair<Boolean, T?> {
        var called = false
        var result: T? = null
        cache.readTimedValue<T>(identity, seconds) {
            called = true
            result = it
        }
        // An empty task on the same single thread finishes only after every task queued before it,
        // so waiting on it (at most 5 seconds) means the read has run.
        worker.submit {}.get(5, TimeUnit.SECONDS)
        // Runs the work posted to the main looper, where the callback is expected to be called.
        shadowOf(Looper.getMainLooper()).idle()
        return Pair(called, result)
    }

    @Test
    fun timedValueWrittenIsReadBackOnTheMainThread() {
        cache.writeTimedValue(identity, arrayListOf("first", "second"))

        val (called, value) = read<List<String>>(60)

        assertTrue(called)
        assertEquals(listOf("first", "second"), value)
        assertTrue(cache.getAllCollectionsNames().contains("resourceCategory"))
    }

    @Test
    fun expiredValueReachesTheCallbackAsNull() {
        cache.writeTimedValue(identity, arrayListOf("first"))

        // A lifetime of 0 seconds makes the value just written count as expired; the callback must
        // still run, receiving null.
        val (called, value) = read<List<String>>(0)

        assertTrue(called)
        assertNull(value)
    }
}
