/*
 * Checks how the interactor picks a stream from a saved quality, keeping its preferences in a
 * private "quality" file of the plain test application. Each test saves a quality, asks for the
 * default among two streams (1080p first, 720p second) and reads what the callback received.
 */
package com.bravebex.flat.interactors

import android.app.Application
import android.content.Context
import org.robolectric.RuntimeEnvironment
import com.bravebex.remote.services.data.VideoItem
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class VideoQualityInteractorTest {

    /**
     * Order matters: the first stream, 1080p, is the one used when no stream matches the saved
     * quality.
     */
    private val streams = listOf(
        VideoItem("v1", "https://video.test/1080", 1080, 1920, "1080p"),
        VideoItem("v1", "https://video.test/720", 720, 1280, "720p")
    )
    private val interactor = VideoQualityInteractor(
        RuntimeEnvironment.getApplication().getSharedPreferences("quality", Context.MODE_PRIVATE)
    )

    @Test
    fun savedQualityPicksItsStream() {
        interactor.setDefaultQuality("720p")
        var picked: VideoItem? = null

        interactor.getDefaultQuality(streams) { picked = it }

        assertEquals("720p", picked?.quality)
    }

    @Test
    fun unknownSavedQualityFallsBackToFirstStream() {
        // 4320p matches neither stream's quality label, so the pick falls to the list's first
        // stream.
        interactor.setDefaultQuality("4320p")
        var picked: VideoItem? = null

        interactor.getDefaultQuality(streams) { picked = it }

        assertEquals("1080p", picked?.quality)
    }
}
