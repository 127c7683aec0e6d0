/*
 * Runs a background loop that drives one ExoPlayerWrapper through a small state machine. onResume,
 * onPause, onStop and play write a requested state under a shared lock and notify it; run() then
 * wakes, acts on that state in processState and moves it on to a follow-up state. Creating and
 * releasing the player are posted to the main looper, so that work finishes after the state has
 * already moved on. Surfaces are registered per integer tag, and a surface is attached to the
 * player only when its tag matches the current tag. Progress, video size and decoder
 * initialization failures go to the default EventBus with the current tag.
 */
package com.bravebex.viewer

import android.content.Context
import android.media.MediaCodec
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.Surface

import com.bravebex.basevr.utils.FdLog
import com.bravebex.media.exoplayer.DashRendererBuilder
import com.bravebex.media.exoplayer.ExoPlayerWrapper
import com.bravebex.media.exoplayer.ExtractorRendererBuilder
import com.bravebex.media.exoplayer.HlsRendererBuilder
import com.bravebex.media.exoplayer.WidevineTestMediaDrmCallback
import com.bravebex.viewer.events.ViewerDecoderInitializationErrorEvent
import com.bravebex.viewer.events.ViewerProgressEvent
import com.bravebex.viewer.events.ViewerVideoSizeEvent
import com.google.android.exoplayer.ExoPlayer
import com.google.android.exoplayer.MediaCodecTrackRenderer
import com.google.android.exoplayer.TimeRange
import com.google.android.exoplayer.audio.AudioCapabilities
import com.google.android.exoplayer.audio.AudioCapabilitiesReceiver
import com.google.android.exoplayer.audio.AudioTrack
import com.google.android.exoplayer.chunk.Format
import com.google.android.exoplayer.metadata.id3.Id3Frame
import com.google.android.exoplayer.text.Cue

import de.greenrobot.event.EventBus

import java.io.IOException
import java.lang.ref.WeakReference
import java.util.HashMap

class ViewerPlaybackThread(context: Context) : Thread(), ExoPlayerWrapper.CaptionListener, ExoPlayerWrapper.Id3MetadataListener, ExoPlayerWrapper.InfoListener, ExoPlayerWrapper.InternalErrorListener, ExoPlayerWrapper.Listener, AudioCapabilitiesReceiver.Listener {

    /**
     * Assigned only inside runnables posted to the main looper by updatePlayer and releasePlayer.
     * It is null before the first restart and after a release.
     */
    private var player: ExoPlayerWrapper? = null
    @Volatile private var targetState: Int = 0
    /**
     * The state seen on the previous processState pass, used only to log each state change once.
     */
    private var lastState: Int = 0
    /**
     * The playing flag from the previous updateProgress call, compared with the new value to
     * decide whether an event is due.
     */
    private var playing: Boolean = false

    private var eventBus: EventBus = EventBus.getDefault()
    private val handler = Handler(Looper.getMainLooper())
    private val lock = Object()
    private val appContext: Context = context.applicationContext

    /**
     * Starts at -1, so the first play() with any other tag takes the hard restart path.
     */
    private var tag: Int = -1
    private var videoStream: String = ""
    private var audioStream: String = ""
    // content types: 0 = DASH, 2 = HLS, 3 = other (extractor)
    private var contentType: Int = 3

    private var drmLicenseUrl: String = ""
    private var drmUserAgent: String = ""

    /**
     * Held weakly so a registration does not keep a Surface alive. A collected reference gives the
     * new player a null surface in updatePlayer.
     */
    private var surfaces: HashMap<Int, WeakReference<Surface>> = HashMap()

    /**
     * Lets a state change such as READY to ENDED produce one more progress event even when the
     * player is neither playing nor buffering.
     */
    private var lastPlaybackState: Int = ExoPlayer.STATE_IDLE

    /**
     * Picks the builder from contentType, each with a user agent from
     * UserAgentUtils.instnance.getRandomUA(). For type 3, an empty audioStream gives a null audio
     * Uri and any other value is parsed. Any type other than 0, 2 or 3 throws
     * IllegalStateException.
     */
    private fun buildRendererBuilder(): ExoPlayerWrapper.RendererBuilder {
        FdLog.d(TAG, "get rendererBuilder with content type: ${contentType} and videostream: ${videoStream}")
        return when (contentType) {
            0 -> DashRendererBuilder(
                appContext,
                UserAgentUtils.instnance.getRandomUA(),
                videoStream,
                WidevineTestMediaDrmCallback(
                    drmLicenseUrl,
                    drmUserAgent
                )
            )
            2 -> HlsRendererBuilder(appContext, UserAgentUtils.instnance.getRandomUA(), videoStream)
            3 -> ExtractorRendererBuilder(
                appContext,
                UserAgentUtils.instnance.getRandomUA(), Uri.parse(videoStream), if (audioStream.isEmpty()) null else Uri.parse(audioStream)
            )
            else -> throw IllegalStateException("Unsupported type: $contentType")
        }
    }

    /**
     * Processes the requested state, then waits on lock for 5000 ms when idle or 100 ms otherwise,
     * so an active player gets progress checks about ten times a second. wakeThread can cut the
     * wait short. Catching InterruptedException clears the flag, so interrupt() sets it again to
     * end the loop, and the final release is posted to the main looper.
     */
    override fun run() {
        while (isInterrupted.not()) {
            processState()

            if (isInterrupted) break

            try {
                synchronized(lock) {
                    lock.wait(if (targetState == STATE_IDLE) 5000L else 100L)
                }
            } catch (e: InterruptedException) {
                interrupt()
            } catch (e: Exception) {
            }
        }
        releasePlayer()
    }

    fun isPlaying(): Boolean {
        return playing
    }

    fun setPlaying(value: Boolean) {
        playing = value
    }

    /**
     * Always records the surface. It is handed to the player only for the current tag, only when a
     * player exists, and only if it differs from the one already set; otherwise updatePlayer picks
     * it up when the next player is built.
     */
    fun addSurface(tag: Int, surface: Surface) {
        surfaces.put(tag, WeakReference(surface))
        if (this.tag != tag) return
        val player = player ?: return
        if (player.surface == null || player.surface != surface) {
            FdLog.d(TAG, "${player.toString()} ${"/"} ${player.getSurface()} = " + " value: ${surface}")
            player.setSurface(surface)
        }
    }

    /**
     * For the current tag, also detaches the surface from the live player.
     */
    fun removeSurface(tag: Int) {
        surfaces.remove(tag)
        if (this@ViewerPlaybackThread.tag != tag) return
        val player = player ?: return
        player.surface = null
    }

    /**
     * Each transition goes through moveState, so a request a caller makes while this work runs is
     * kept and handled on the next pass.
     */
    private fun processState() {
        if (lastState != targetState) {
            val state: String = when (targetState) {
                STATE_IDLE -> "STATE_IDLE"
                STATE_WAITING_FOR_PLAY -> "STATE_WAITING_FOR_PLAY"
                STATE_WAITING_FOR_PAUSE -> "STATE_WAITING_FOR_PAUSE"
                STATE_WAITING_FOR_RESTART -> "STATE_WAITING_FOR_RESTART"
                STATE_WAITING_FOR_HARD_RESTART -> "STATE_WAITING_FOR_HARD_RESTART"
                STATE_PLAYING -> "STATE_PLAYING"
                STATE_DESTROY -> "STATE_DESTROY"
                STATE_WAITING -> "STATE_WAITING"
                else -> "unknown"
            }

            FdLog.d(TAG, "state: $state: $this")
        }

        lastState = targetState
        when (targetState) {
            STATE_WAITING_FOR_PLAY -> {
                FdLog.d(TAG, "play $videoStream $audioStream $contentType")
                // A player at STATE_ENDED is rewound to 0 before play(), so resuming starts the
                // stream over.
                player?.let {
                    if (it.playbackState == ExoPlayer.STATE_ENDED) {
                        it.seekTo(0, true)
                    }
                    it.play()
                    moveState(STATE_WAITING_FOR_PLAY, STATE_PLAYING)
                }
                // With no player, the play request becomes a restart, which builds one through
                // updatePlayer.
                if(player == null) {
                    moveState(STATE_WAITING_FOR_PLAY, STATE_WAITING_FOR_RESTART)
                }
            }
            // STATE_WAITING has no branch here, so after a pause the loop keeps waiting 100 ms per
            // pass without progress events until a new request arrives.
            STATE_WAITING_FOR_PAUSE -> {
                moveState(STATE_WAITING_FOR_PAUSE, STATE_WAITING)

                player?.pause()
                updateProgress()
            }
            STATE_WAITING_FOR_RESTART -> {
                FdLog.d(TAG, "restart $videoStream $audioStream $contentType")
                // updatePlayer only posts the rebuild, so the state reaches STATE_PLAYING before
                // the new player exists. Progress in between comes from the old player, or there
                // is none while player is null.
                updatePlayer()
                moveState(STATE_WAITING_FOR_RESTART, STATE_PLAYING)
            }
            // Works like a restart, except that updatePlayer(true) posts a zeroed progress event
            // and starts from position 0.
            STATE_WAITING_FOR_HARD_RESTART -> {
                FdLog.d(TAG, "hard_restart $videoStream $audioStream $contentType")
                updatePlayer(true)
                moveState(STATE_WAITING_FOR_HARD_RESTART, STATE_PLAYING)
            }
            STATE_PLAYING -> updateProgress()
            // After this the state is STATE_IDLE, so the loop waits up to 5000 ms per pass.
            STATE_DESTROY -> {
                releasePlayer()
                moveState(STATE_DESTROY, STATE_IDLE)
            }
        }
    }

    /**
     * Returns early without a subscriber or a player. An event is posted when forced, while
     * playing or buffering, or when the playing flag or playback state changed since the last
     * call. For example, a player paused in READY posts one event for the change and none after
     * it.
     */
    fun updateProgress(forced: Boolean = false) {
        if (!eventBus.hasSubscriberForEvent(ViewerProgressEvent::class.java)) return
        val player = player ?: return

        // READY while paused, with playWhenReady false, counts as not playing.
        val playing = player.playbackState == ExoPlayer.STATE_READY && player.playWhenReady
        val buffering = player.playbackState == ExoPlayer.STATE_BUFFERING

        if (forced || this@ViewerPlaybackThread.playing != playing || playing || buffering || lastPlaybackState != player.playbackState) {
            eventBus.post(ViewerProgressEvent(
                tag,
                playing,
                buffering,
                player.duration,
                player.currentPosition,
                player.bufferedPercentage
            ))
        }
        lastPlaybackState = player.playbackState
        this@ViewerPlaybackThread.playing = playing
    }

    fun onResume() {
        requestState(STATE_WAITING_FOR_PLAY)
        wakeThread()
    }

    fun onPause() {
        requestState(STATE_WAITING_FOR_PAUSE)
        wakeThread()
    }

    fun onStop() {
        requestState(STATE_DESTROY)
        wakeThread()
    }

    /**
     * Runs on the main looper: reads the current position, releases the old player, then builds a
     * new one from the stream fields as they are when the runnable runs. It restores the position,
     * attaches the current tag's surface and starts playback. A hard restart posts an all-zero
     * progress event and starts from 0, so a new tag does not inherit the old stream's position.
     */
    private fun updatePlayer(hardRestart: Boolean = false) {
        handler.post {
            var position = player?.currentPosition ?: 0L
            if (hardRestart) {
                eventBus.post(ViewerProgressEvent(
                    tag,
                    false,
                    false,
                    0,
                    0,
                    0
                ))
                position = 0L
            }
            FdLog.d(TAG, "updatePlayer($hardRestart), release")
            player?.apply {
                release()
            }
            val player = ExoPlayerWrapper(buildRendererBuilder())
            player.addListener(this)
            player.setCaptionListener(this)
            player.setMetadataListener(this)
            player.setInternalErrorListener(this)
            // A position of 0 or less skips the seek. For example, a restart of the same tag at
            // 12000 ms resumes the new player at 12000 ms.
            if (position > 0) {
                player.seekTo(position, true)
            }
            player.setInfoListener(this)

            // A missing entry and a collected reference both leave the player without a surface
            // until addSurface supplies one.
            val actualSurface = if(surfaces.contains(tag)) {
                surfaces.get(tag)?.get()
            } else {
                null
            }
            player.surface = actualSurface

            player.prepare()
            // Setting this right after prepare makes a rebuilt player start without a separate
            // play request.
            player.playWhenReady = true
            this.player = player

            FdLog.d(TAG, "updatePlayer(), created")
        }
    }

    /**
     * Uses the same main-looper handler as updatePlayer, so releases and rebuilds run in the order
     * they were posted. An exception from release is logged and dropped.
     */
    private fun releasePlayer() {
        handler.post {
            try {
                player?.apply {
                    release()
                }
                player = null
            } catch (e: Exception) {
                FdLog.e(TAG, e)
            }
        }
    }

    /**
     * Overwrites any pending request, so only the latest of several quick calls is acted on.
     */
    private fun requestState(to: Int) {
        synchronized(lock) {
            targetState = to
        }
    }

    /**
     * A compare-and-set on targetState. For example, onStop during a restart keeps STATE_DESTROY,
     * because the loop's move to STATE_PLAYING no longer matches from.
     */
    private fun moveState(from: Int, to: Int) {
        synchronized(lock) {
            if (targetState == from) targetState = to
        }
    }

    /**
     * Wakes run() from its timed wait so a new request is handled at once instead of after up to
     * 5000 ms.
     */
    private fun wakeThread() {
        if (isInterrupted) return
        try {
            synchronized(lock) {
                lock.notify()
            }
        } catch (e: Exception) {
        }
    }


    /**
     * A call that matches the current tag, streams and type does nothing. A new tag requests a
     * hard restart; the same tag with other streams or another type requests a normal restart that
     * keeps the position.
     */
    fun play(tag: Int, videoStream: String, audioStream: String, contentType: Int) {
        if (this.tag == tag && videoStream == this.videoStream && audioStream == this.audioStream && contentType == this.contentType) return
        this.videoStream = videoStream
        this.audioStream = audioStream
        this.contentType = contentType

        if (this.tag != tag) {
            this.tag = tag
            requestState(STATE_WAITING_FOR_HARD_RESTART)
        } else {
            requestState(STATE_WAITING_FOR_RESTART)
        }
        wakeThread()
    }

    /**
     * Acts only for the current tag and a positive duration, and percent works as a fraction. The
     * duration is cut to 100 ms units before scaling and the result is cut again: 123456 / 100 =
     * 1234, times 0.5 = 617, times 100 = 61700 ms.
     */
    fun seekTo(tag: Int, percent: Double) {
        if (this.tag != tag) return
        player?.apply {
            try {
                val target = this.duration
                if (target > 0) {
                    val p = 100L
                    this.seekTo((target / p * percent.toFloat()).toLong() * p, false)
                }
            } catch (e: Exception) {
                FdLog.e(TAG, e)
            }

        } ?: return
        // Reached only when a player exists; it wakes the loop so the next progress check runs at
        // once.
        wakeThread()
    }

    override fun onAudioCapabilitiesChanged(audioCapabilities: AudioCapabilities?) {
    }

    override fun onStateChanged(playWhenReady: Boolean, playbackState: Int) {

    }

    override fun onError(e: Exception) {
    }

    override fun onVideoSizeChanged(width: Int, height: Int, unappliedRotationDegrees: Int, pixelWidthHeightRatio: Float) {
        // The size is posted with the current tag, without rotation or pixel ratio.
        eventBus.post(ViewerVideoSizeEvent(tag, width, height))
    }

    /**
     * The STATE_WAITING_FOR_* values and STATE_DESTROY are requests that processState consumes.
     * STATE_PLAYING, STATE_WAITING and STATE_IDLE are the states the loop rests in.
     */
    companion object {
        val TAG = "ViewerPlaybackThread"

        const val STATE_IDLE = 0
        const val STATE_WAITING_FOR_PLAY = 1
        const val STATE_WAITING_FOR_PAUSE = 2
        const val STATE_WAITING_FOR_RESTART = 3
        const val STATE_WAITING_FOR_HARD_RESTART = 4
        const val STATE_PLAYING = 5
        const val STATE_DESTROY = 6
        const val STATE_WAITING = 7
    }

    override fun onCues(cues: List<Cue>?) {
    }

    override fun onId3Metadata(id3Frames: List<Id3Frame>?) {
    }

    override fun onDrmSessionManagerError(e: Exception) {
    }

    /**
     * Forwards decoder setup failures to EventBus subscribers; most other player callbacks here do
     * nothing.
     */
    override fun onDecoderInitializationError(e: MediaCodecTrackRenderer.DecoderInitializationException) {
        eventBus.post(ViewerDecoderInitializationErrorEvent(e))
    }

    override fun onAudioTrackWriteError(e: AudioTrack.WriteException) {
    }

    override fun onDroppedFrames(count: Int, elapsed: Long) {
    }

    override fun onBandwidthSample(elapsedMs: Int, bytes: Long, bitrateEstimate: Long) {
    }

    override fun onDecoderInitialized(decoderName: String, elapsedRealtimeMs: Long, initializationDurationMs: Long) {
    }

    override fun onAudioTrackInitializationError(e: AudioTrack.InitializationException) {
    }

    override fun onCryptoError(e: MediaCodec.CryptoException) {
    }

    override fun onLoadStarted(sourceId: Int, length: Long, type: Int, trigger: Int, format: Format?, mediaStartTimeMs: Long, mediaEndTimeMs: Long) {
    }

    override fun onLoadCompleted(sourceId: Int, bytesLoaded: Long, type: Int, trigger: Int, format: Format?, mediaStartTimeMs: Long, mediaEndTimeMs: Long, elapsedRealtimeMs: Long, loadDurationMs: Long) {
    }

    override fun onRendererInitializationError(e: Exception) {
    }

    override fun onLoadError(sourceId: Int, e: IOException) {
    }

    override fun onVideoFormatEnabled(format: Format?, trigger: Int, mediaTimeMs: Long) {
    }

    override fun onAvailableRangeChanged(sourceId: Int, availableRange: TimeRange?) {
    }

    override fun onAudioFormatEnabled(format: Format?, trigger: Int, mediaTimeMs: Long) {
    }

    override fun onAudioTrackUnderrun(bufferSize: Int, bufferSizeMs: Long, elapsedSinceLastFeedMs: Long) {
    }
}
