package com.bravebex.remote.services

import com.bravebex.flat.AppHost
import com.bravebex.flat.JobScreens
import com.bravebex.remote.events.ApiRequestEvent
import com.bravebex.remote.events.RemoteVideoStreamStatusChangedEvent
import com.bravebex.remote.services.data.VideoItem
import de.greenrobot.event.EventBus
import org.jetbrains.anko.bundleOf
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.CopyOnWriteArrayList

/**
 * J43: the app's remote video service (started by MainApp) resolves the stream of a chosen quality the
 * way DetailsVideoPresenter asks for it: a request without a source, carrying the stream item.
 */
@RunWith(RobolectricTestRunner::class)
class RemoteVideoApiServiceTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun startBackend() = AppHost.useLocalBackend()
    }

    private val answers = CopyOnWriteArrayList<RemoteVideoStreamStatusChangedEvent>()
    private val listener = object {
        @Suppress("unused")
        fun onEvent(event: RemoteVideoStreamStatusChangedEvent) {
            answers.add(event)
        }
    }

    @After
    fun tearDown() {
        EventBus.getDefault().unregister(listener)
    }

    private fun requestStream(item: VideoItem): RemoteVideoStreamStatusChangedEvent {
        AppHost.launchApp()
        EventBus.getDefault().register(listener)
        EventBus.getDefault().post(ApiRequestEvent(RemoteVideoApiService.REQUEST_STREAM, bundleOf("requestId" to 7, "item" to item, "index" to 0)))
        AppHost.idle(5)
        return answers.last()
    }

    @Test
    fun streamWithUrlIsHandedBack() {
        val answer = requestStream(VideoItem("XMTAwMDAwMDIx", "https://cdn.invalid/XMTAwMDAwMDIx/720.mp4", 720, 1280, "720p"))

        assertEquals(1, answer.status)
        assertEquals("https://cdn.invalid/XMTAwMDAwMDIx/720.mp4", answer.url)
    }

    /**
     * An item whose url is still missing fails; an empty "resolved" url would make the player ask again
     * and again.
     */
    @Test
    fun streamWithoutUrlFails() {
        val answer = requestStream(VideoItem("XMTAwMDAwMDIy", null, 720, 1280, "720p"))

        assertEquals(2, answer.status)
    }
}
