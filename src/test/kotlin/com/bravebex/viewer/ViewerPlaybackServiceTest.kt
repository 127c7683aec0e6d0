/*
 * Checks that ViewerPlaybackService, created through Robolectric, plays the URL named by a
 * ViewerPlaybackStartEvent on the default EventBus and posts ViewerProgressEvents. The subscriber
 * collects these events into a list. tearDown posts the restart-or-destroy event, destroys the
 * service and unregisters the subscriber from the shared default bus.
 */
package com.bravebex.viewer

import android.app.Application
import android.os.Looper
import com.bravebex.viewer.events.ViewerActivityRestartOrDestroyEvent
import com.bravebex.viewer.events.ViewerPlaybackStartEvent
import com.bravebex.viewer.events.ViewerProgressEvent
import de.greenrobot.event.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ViewerPlaybackServiceTest {

    private val progress = CopyOnWriteArrayList<ViewerProgressEvent>()
    private val subscriber = object {
        @Suppress("unused")
        fun onEvent(event: ViewerProgressEvent) {
            progress.add(event)
        }
    }
    private val service = Robolectric.buildService(ViewerPlaybackService::class.java).create()

    @After
    fun tearDown() {
        EventBus.getDefault().post(ViewerActivityRestartOrDestroyEvent())
        service.destroy()
        EventBus.getDefault().unregister(subscriber)
    }

    @Test
    fun startEventPlaysTheStreamAndReportsProgress() {
        val url = "https://video.test/clip.mp4"
        // The shadow player knows only URLs given media info: here a 5000 ms duration and no
        // preparation delay, so 5000 is the duration expected back.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), ShadowMediaPlayer.MediaInfo(5000, 0))
        EventBus.getDefault().register(subscriber)

        EventBus.getDefault().post(ViewerPlaybackStartEvent(7, url, "", 3))

        val deadline = System.currentTimeMillis() + 5000
        // Polls for up to 5 seconds, sleeping 50 ms and idling the main looper each round, until
        // some progress event reports playing. If none arrives, first throws
        // NoSuchElementException.
        while (System.currentTimeMillis() < deadline && progress.none { it.isPlaying }) {
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idle()
        }
        val playing = progress.first { it.isPlaying }
        assertEquals(7 to 5000L, playing.tag to playing.duration)
    }
}
