/*
 * Background Android service that owns one `ViewerPlaybackThread` and drives it from EventBus
 * messages. `onCreate` starts the thread and subscribes to the default bus, and `onDestroy`
 * unsubscribes before interrupting the thread. Each `onEvent` overload forwards an
 * activity-lifecycle or playback-control event to the thread. `resumePending` links the stop and
 * start events, so playback restarts after the activity returns only if it was playing when the
 * activity stopped.
 */
package com.bravebex.viewer

import android.app.Service
import android.content.Intent
import android.os.IBinder

import com.bravebex.basevr.utils.FdLog
import com.bravebex.viewer.events.ViewerActivityRestartOrDestroyEvent
import com.bravebex.viewer.events.ViewerActivityStartEvent
import com.bravebex.viewer.events.ViewerActivityStopEvent
import com.bravebex.viewer.events.ViewerPlaybackPauseEvent
import com.bravebex.viewer.events.ViewerPlaybackResumeEvent
import com.bravebex.viewer.events.ViewerPlaybackSeekEvent
import com.bravebex.viewer.events.ViewerPlaybackStartEvent
import com.bravebex.viewer.events.ViewerSetSurfaceEvent

import de.greenrobot.event.EventBus

class ViewerPlaybackService : Service() {

    companion object {
        val TAG: String = "ViewerPlaybackService"
    }

    private var playbackThread: ViewerPlaybackThread? = null
    private val eventBus: EventBus = EventBus.getDefault()
    /**
     * Set by the activity-stop handler to whether playback was running, and cleared by the next
     * activity-start event.
     */
    private var resumePending: Boolean = false

    override fun onCreate() {
        super.onCreate()
        FdLog.d(TAG, "onCreate()")
        val thread = ViewerPlaybackThread(applicationContext)
        thread.start()
        playbackThread = thread
        if(!eventBus.isRegistered(this)) {
            // Sticky registration also delivers the latest sticky event of each subscribed type
            // right away, so events posted before the service existed still reach the thread.
            eventBus.registerSticky(this)
        }
    }

    override fun onDestroy() {
        FdLog.d(TAG, "onDestroy()")
        if(eventBus.isRegistered(this)) {
            eventBus.unregister(this)
        }
        stopThread()
        super.onDestroy()
    }

    /**
     * Returning null means clients cannot bind, so the service is only started and stopped.
     */
    override fun onBind(intent: Intent?): IBinder? = null

    fun onEvent(event: ViewerActivityStartEvent) {
        FdLog.d(TAG, "onEvent: $event  resuming: $resumePending $playbackThread")
        val thread = playbackThread
        if(thread != null) {
            // If playback was running at the last stop, it resumes; otherwise the thread is only
            // asked to refresh its progress.
            if(resumePending) {
                thread.onResume()
            } else {
                thread.updateProgress(true)
            }
        }
        // Cleared even when no thread exists, so a stale flag cannot trigger a resume on a later
        // start.
        resumePending = false
    }

    fun onEvent(event: ViewerActivityStopEvent) {
        FdLog.d(TAG, "onEvent: $event")
        playbackThread?.let {
            // Playing state is recorded before pausing, because `onPause` would otherwise make
            // `isPlaying()` report false.
            resumePending = it.isPlaying()
            it.onPause()
        }
        FdLog.d(TAG, "resuming: $resumePending")
    }

    fun onEvent(event: ViewerActivityRestartOrDestroyEvent) {
        FdLog.d(TAG, "onStop")
        playbackThread?.onStop()
    }

    fun onEvent(event: ViewerPlaybackStartEvent) {
        FdLog.d(TAG, "onEvent: $event")
        playbackThread?.play(event.tag, event.videoStream, event.audioStream, event.contentType)
    }

    fun onEvent(event: ViewerPlaybackResumeEvent) {
        FdLog.d(TAG, "onEvent: $event")
        playbackThread?.onResume()
    }

    fun onEvent(event: ViewerPlaybackPauseEvent) {
        FdLog.d(TAG, "onEvent: $event")
        playbackThread?.onPause()
    }

    fun onEvent(event: ViewerSetSurfaceEvent) {
        FdLog.d(TAG, "onEvent: $event")
        val thread = playbackThread
        if(thread != null) {
            val surface = event.surface
            // A null surface in the event means the surface for that tag should be detached rather
            // than added.
            if(surface != null) {
                thread.addSurface(event.tag, surface)
            } else {
                thread.removeSurface(event.tag)
            }
        }
    }

    fun onEvent(event: ViewerPlaybackSeekEvent) {
        FdLog.d(TAG, "onEvent: $event")
        playbackThread?.seekTo(event.tag, event.percent)
    }

    fun stopThread() {
        try {
            // `Thread.interrupt` can throw a `SecurityException`, which is logged here instead of
            // propagating out of `onDestroy`.
            playbackThread?.interrupt()
        } catch (e: Exception) {
            FdLog.e(TAG, e)
        }
        playbackThread = null
    }
}
