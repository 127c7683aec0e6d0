/*
 * Checks that the throttler batches elements. Puts made before the main looper advances stay
 * pending; advancing it by the 500 ms window then delivers them to the subscriber as one list.
 */
package com.bravebex.flat.utils

import android.app.Application
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SingleThreadThrottlerTest {

    /** Elements put within one window reach the subscriber in one batch, in the order they were put. */
    @Test
    fun elementsPutWithinOneWindowArriveInOrder() {
        // The 500 here matches the idleFor of 500 ms below.
        val throttler = SingleThreadThrottler<String>(500)
        val batches = mutableListOf<List<String>>()
        throttler.subscribe { batches += it }

        throttler.put("first")
        throttler.put("second")
        // putAll adds to the same pending batch as the single puts.
        throttler.putAll(listOf("third"))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        // Exactly one batch must arrive, holding all three elements in put order.
        assertEquals(listOf(listOf("first", "second", "third")), batches)
    }
}
