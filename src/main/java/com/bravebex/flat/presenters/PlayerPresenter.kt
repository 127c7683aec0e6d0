/*
 * Drives a video player screen. User actions such as play or pause, seeking, taps and surface
 * changes become viewer playback events tagged with hostTag. Incoming progress, video size and
 * comment-timeline events turn back into calls on the PlayerView. Playing, buffering, position and
 * duration are cached from each ViewerProgressEvent and drive the button state, the keep-screen-on
 * event, a 5000 ms auto-hide of the controls and the view-time report sent from onDestroy. Setting
 * item derives videoType and videoMode from its meta tags, and any change to those or to
 * startVideoTime is pushed to the view.
 */
package com.bravebex.flat.presenters

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.view.Surface
import com.bravebex.flat.events.ChangeKeepScreenOn
import com.bravebex.flat.events.VideoTimelineChangedEvent
import com.bravebex.flat.events.VideoTimelineSeekEvent
import com.bravebex.flat.interactors.FeedInteractor
import com.bravebex.flat.interactors.ResourcesV2Interactor
import com.bravebex.flat.models.CommentBlock
import com.bravebex.flat.views.PlayerView
import com.bravebex.main.BaseMvpPresenter
import com.bravebex.networking.data.NetworkingConstants
import com.bravebex.networking.events.SocialBaseEvent
import com.bravebex.networking.events.SocialCommentsTimelineEvent
import com.bravebex.networking.events.SocialRequestEvent
import com.bravebex.networking.pulse.services.data.ResourceModel
import com.bravebex.remote.services.data.RemoteVideoConstants
import com.bravebex.remote.services.data.VideoItem
import com.bravebex.viewer.events.ViewerPlaybackPauseEvent
import com.bravebex.viewer.events.ViewerPlaybackResumeEvent
import com.bravebex.viewer.events.ViewerPlaybackSeekEvent
import com.bravebex.viewer.events.ViewerPlaybackStartEvent
import com.bravebex.viewer.events.ViewerProgressEvent
import com.bravebex.viewer.events.ViewerSetSurfaceEvent
import com.bravebex.viewer.events.ViewerVideoSizeEvent
import javax.inject.Inject
import org.jetbrains.anko.bundleOf

class PlayerPresenter @Inject constructor(
    private val feedInteractor: FeedInteractor,
    private val resourcesInteractor: ResourcesV2Interactor
) : BaseMvpPresenter<PlayerView>() {
    /**
     * Handler() with no Looper binds to the Looper of the thread that first reads handler, which
     * is the first schedule or cancel of the hide task.
     */
    private val handlerLazy: Lazy<Handler> = lazy { Handler() }
    /**
     * The last scheduled hide runnable, kept so cancelHideControls can remove it; it stays null
     * until the first schedule.
     */
    private var hideControlsTask: Runnable? = null
    /**
     * Assigning item also derives videoMode and videoType from its metaTags through
     * RemoteVideoConstants, and a null item resets both to 0; each setter reaches the view only
     * when its value actually changes.
     */
    var item: ResourceModel? = null
        set(value) {
            field = value
            if (value != null) {
                val metaTags = value.metaTags
                setVideoMode(
                    RemoteVideoConstants.getVideoMode(
                        *metaTags.toTypedArray<String>()
                    )
                )
                setVideoType(
                    RemoteVideoConstants.getVideoType(
                        *metaTags.toTypedArray<String>()
                    )
                )
            } else {
                setVideoMode(0)
                setVideoType(0)
            }
        }
    private var stream: VideoItem? = null
    private var playing = false
    private var buffering = false
    private var bufferedPercentage = 0
    private var startVideoTime: Long = 0
    private var videoMode: Int = 0
    private var videoType: Int = 0
    /**
     * Starting at -1 means the first ViewerProgressEvent with a real duration counts as a change
     * and reaches the view.
     */
    private var duration: Long = -1
    private var position: Long = -1
    /**
     * Id of the comments request in flight, where 0 means none; timeline events with any other
     * requestIdentity are ignored.
     */
    private var pendingRequestId: Int = 0
    private var commentBlocks = HashMap<Long, CommentBlock>()
    /**
     * Set from outside while the user drags the seek bar; while true, progress events stop moving
     * the displayed time and posting timeline events.
     */
    var seekTouched = false
    /**
     * Makes addConsumedResource run at most once for this screen; it is saved and restored, so
     * recreation does not repeat it.
     */
    private var needSendRemoveFromFeed = true
    private var controlsVisible = true
    /**
     * All three setters compare before assigning, so restoring or re-setting equal values does not
     * call the view again.
     */
    private fun setStartVideoTime(startVideoTime: Long) {
        if (this@PlayerPresenter.startVideoTime != startVideoTime) {
            this@PlayerPresenter.startVideoTime = startVideoTime
            applyVideoMode()
        }
    }

    private fun setVideoMode(videoMode: Int) {
        if (this@PlayerPresenter.videoMode != videoMode) {
            this@PlayerPresenter.videoMode = videoMode
            applyVideoMode()
        }
    }

    private fun setVideoType(videoType: Int) {
        if (this@PlayerPresenter.videoType != videoType) {
            this@PlayerPresenter.videoType = videoType
            applyVideoMode()
        }
    }

    override fun onCreate(context: Context) {
        super.onCreate(context)
        // 0 means no start time yet, so a start time that is already set is kept rather than reset
        // to now.
        if (startVideoTime == 0L) {
            setStartVideoTime(System.currentTimeMillis())
        }
    }

    override fun onStart() {
        super.onStart()
        val item = item
        if (item != null) {
            view?.setVideoInfo(item)
        }
        // Comments are requested only while no blocks are cached, so a failed request leaves the
        // map empty and the next onStart retries it.
        if (commentBlocks.isEmpty() && item != null) {
            requestComments(item.schemeId)
        }
        if (needSendRemoveFromFeed) {
            if (item != null) {
                feedInteractor.addConsumedResource(item)
            }
            // The flag is cleared even when item is null, so a later item on this presenter is not
            // reported as consumed.
            needSendRemoveFromFeed = false
        }
        // Controls are shown with animation on every start; the hide timer only arms if playback
        // is already running.
        updateControlsVisibility(true)
        scheduleHideControls()
        applyVideoMode()
    }

    override fun onStop() {
        // Clearing the id makes a comments reply that arrives after stop fail the id check and be
        // dropped.
        pendingRequestId = 0
        cancelHideControls()
        super.onStop()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putParcelable("item", item)
        outState.putParcelable("stream", stream)
        outState.putLong("duration", duration)
        outState.putLong("position", position)
        outState.putInt("videoType", videoType)
        outState.putInt("videoMode", videoMode)
        outState.putLong("startVideoTime", startVideoTime)
        outState.putBoolean("needSendRemoveFromFeed", needSendRemoveFromFeed)
        super.onSaveInstanceState(outState)
    }

    override fun onViewStateRestored(savedInstanceState: Bundle) {
        super.onViewStateRestored(savedInstanceState)
        // Assigning item runs its setter, which re-derives type and mode from the meta tags; the
        // saved type and mode are then applied over them. Missing position or duration keys read
        // as 0 here, not -1.
        item = savedInstanceState.getParcelable("item")
        stream = savedInstanceState.getParcelable("stream")
        position = savedInstanceState.getLong("position", 0)
        duration = savedInstanceState.getLong("duration", 0)
        setVideoType(savedInstanceState.getInt("videoType"))
        setVideoMode(savedInstanceState.getInt("videoMode"))
        setStartVideoTime(savedInstanceState.getLong("startVideoTime"))
        needSendRemoveFromFeed = savedInstanceState.getBoolean("needSendRemoveFromFeed")
    }

    override fun onDestroy() {
        // View time runs from startVideoTime to now, so it includes paused time.
        reportViewTime()
        post(ChangeKeepScreenOn(false))
        super.onDestroy()
    }

    fun onSurfaceChanged(surface: Surface?) {
        if (item != null) {
            post(
                ViewerSetSurfaceEvent(
                    hostTag,
                    surface
                )
            )
        }
    }

    fun onOrientationChanged() {
        view?.setVideoTime(position)
    }

    fun onPlayOrPauseButtonClicked() {
        if (item == null) {
            return
        }
        // Resume is sent only when neither playing nor buffering, so pressing during buffering
        // sends a pause.
        if (!playing && !buffering) {
            post(
                ViewerPlaybackResumeEvent(
                    hostTag
                )
            )
        } else {
            post(
                ViewerPlaybackPauseEvent(
                    hostTag
                )
            )
        }
    }

    fun onSeekPositionChanged(position: Double) {
        if (item == null) {
            return
        }
        post(
            ViewerPlaybackSeekEvent(
                hostTag,
                position
            )
        )
    }

    /**
     * The dragged time is shown at once and the hide timer is restarted, so the controls stay up
     * while the user seeks.
     */
    fun onUserSeekProgress(progress: Long) {
        view?.setVideoTime(progress)
        item?.let {
            post(
                VideoTimelineSeekEvent(
                    it,
                    progress
                )
            )
        }
        scheduleHideControls()
    }

    fun onVideoClicked() {
        // A tap toggles the controls without animation; scheduleHideControls acts only when the
        // tap made them visible.
        controlsVisible = !controlsVisible
        updateControlsVisibility(false)
        scheduleHideControls()
    }

    fun onVideoConfigurationChanged(
        type: Int,
        url: String,
        audioUrl: String,
        stream: VideoItem
    ) {
        // The stream is kept for the stats bundle and for saved state.
        this@PlayerPresenter.stream = stream
        post(
            ViewerPlaybackStartEvent(
                hostTag, url, audioUrl,
                type
            )
        )
    }

    /**
     * Values go straight to the view and are not stored, so a later applyVideoMode restores the
     * stored type and mode.
     */
    fun onVideoModeChanged(videoType: Int, videoMode: Int) {
        view?.setPlayerVideoMode(videoType, videoMode)
    }

    fun onHideControlsWithDelayStateChanged() {
        scheduleHideControls()
    }

    fun onEventMainThread(event: SocialCommentsTimelineEvent) {
        if (pendingRequestId != event.requestIdentity) {
            return
        }
        when (event.status) {
            SocialBaseEvent.STATUS_LOADED -> {
                // startId is the running total of earlier counts: intervals (index 0, count 3) and
                // (index 2, count 4) give keys 0 and 10000 with CommentBlock(0, 3) and
                // CommentBlock(3, 4). A repeated index overwrites its earlier block, and the map
                // is not cleared first.
                var startId = 0
                // Each interval spans 5000 ms; the key is the interval start in ms.
                for (timelineIntervalItem in event.list) {
                    commentBlocks[(timelineIntervalItem.index * 5000).toLong()] =
                        CommentBlock(startId, timelineIntervalItem.count)
                    startId += timelineIntervalItem.count
                }
                view?.setTimelineComments(commentBlocks)
                pendingRequestId = 0
            }
            // Any other status leaves the id pending, so a later event with the same id is still
            // handled.
            SocialBaseEvent.STATUS_FAILED -> pendingRequestId = 0
        }
    }

    fun onEventMainThread(event: ViewerVideoSizeEvent) {
        if (event.tag != hostTag) {
            return
        }
        // Ratio is height over width, e.g. 1080 / 1920 = 0.5625; double division by a zero width
        // gives Infinity or NaN and does not throw.
        view?.setVideoAspectRatio(event.height.toDouble() / event.width.toDouble())
    }

    fun onEventMainThread(event: ViewerProgressEvent) {
        if (event.tag != hostTag) {
            return
        }
        // All change flags are computed before the fields are overwritten below; reordering would
        // make every flag false.
        val isPlayingOrIsBufferingChanged =
            playing != event.isPlaying || buffering != event.isBuffering
        val isDurationChanged = duration != event.duration
        // A buffered-percentage change also counts here, so the buffering bar updates even when
        // the position stays the same.
        val isPositionChanged = (isDurationChanged
                || position != event.position
                || bufferedPercentage != event.bufferedPercentage)
        playing = event.isPlaying
        buffering = event.isBuffering
        duration = event.duration
        position = event.position
        bufferedPercentage = event.bufferedPercentage
        if (isDurationChanged) {
            // A non-positive duration, such as an unknown one, is never shown.
            if (duration > 0) {
                view?.setVideoDuration(duration)
            }
        }
        if (isPlayingOrIsBufferingChanged) {
            if (buffering) {
                view?.showProgress()
            } else {
                view?.hideProgress()
            }
            // Stopped playback shows the play button, lets the screen turn off and keeps the
            // controls up by cancelling the hide timer.
            if (!playing && !buffering) {
                view?.showPlayButton()
                post(ChangeKeepScreenOn(false))
                cancelHideControls()
            } else {
                view?.showPauseButton()
                post(ChangeKeepScreenOn(true))
                scheduleHideControls()
            }
        }
        if (isPositionChanged) {
            if (!seekTouched) {
                view?.setVideoTime(position)
                val model = item
                if (model != null) {
                    post(
                        VideoTimelineChangedEvent(
                            model,
                            position
                        )
                    )
                }
            }
            view?.updateBufferingProgress(bufferedPercentage)
        }
    }

    private val handler: Handler
        private get() {
            return handlerLazy.value
        }

    private fun scheduleHideControls() {
        // Hiding is armed only while the controls are visible and playback is running or
        // buffering, so paused video keeps its controls. The old task is cancelled first, so at
        // most one is pending.
        if (controlsVisible) {
            if (playing || buffering) {
                cancelHideControls()
                hideControlsTask = Runnable {
                    controlsVisible = false
                    updateControlsVisibility(false)
                }
                handler.postDelayed(hideControlsTask, 5000)
            }
        }
    }

    private fun cancelHideControls() {
        handler.removeCallbacks(hideControlsTask)
    }

    private fun updateControlsVisibility(animate: Boolean) {
        if (controlsVisible) {
            view?.showControlsViews(animate)
        } else {
            view?.hideControlsViews(animate)
        }
    }

    private fun reportViewTime() {
        val item = item
        // A report needs a non-empty schemeId, a start time and a known positive duration;
        // otherwise nothing is sent.
        if (item != null && item.schemeId.isNotEmpty() && startVideoTime > 0 && duration > 0) {
            val endVideoTime = System.currentTimeMillis()
            // With a start of 1000 and now at 61000, viewtime is 60000 ms.
            val viewTime = endVideoTime - startVideoTime
            val bundle = Bundle()
            fillStatsBundle(item, bundle)
            bundle.putLong("viewtime", viewTime)
            resourcesInteractor.sendStopWatch(item, bundle)
        }
    }

    private fun requestComments(id: String) {
        // The new id comes from the shared counter, and the reply is matched against it in
        // onEventMainThread.
        pendingRequestId = NetworkingConstants.nextId.incrementAndGet()
        post(
            SocialRequestEvent(
                SocialRequestEvent.REQUEST_COMMENTS_TIMELINE,
                pendingRequestId, bundleOf(
                    "requestId" to pendingRequestId,
                    "interval" to 5000,
                    "resourceid" to id,
                    "fields" to "index,eventsPerPage"
                )
            )
        )
    }

    private fun applyVideoMode() {
        view?.setPlayerVideoMode(videoType, videoMode)
    }

    /**
     * Maps the stored type and mode back to tags for the stats bundle; a value with no mapping,
     * including type 1, becomes an empty string. For example, type 2 with mode 1 gives ["360",
     * "vertical3d"].
     */
    private val metaTags: Array<String?>
        private get() {
            return run {
                val videoTypeTag = when (videoType) {
                    0 -> "2d"
                    2 -> "360"
                    3 -> "180"
                    4 -> "270"
                    else -> ""
                }
                val videoModeTag = when (videoMode) {
                    0 -> "flat"
                    1 -> "vertical3d"
                    2 -> "horizontal3d"
                    else -> ""
                }
                arrayOf<String?>(videoTypeTag, videoModeTag)
            }
        }

    private fun fillStatsBundle(item: ResourceModel, bundle: Bundle) {
        bundle.putString("resourceid", item.schemeId)
        bundle.putString("title", item.title)
        bundle.putString("icon", item.icon)
        // Owner and scope keys are added only when non-empty; quality, width and height are added
        // only once a stream has been set.
        if (item.ownerId.isNotEmpty()) {
            bundle.putString("ownerFacebookId", item.ownerId)
        }
        if (item.facebookScope.isNotEmpty()) {
            bundle.putString("facebookScope", item.facebookScope)
        }
        bundle.putLong("position", position)
        bundle.putLong("duration", duration)
        bundle.putBoolean("isplaying", playing || buffering)
        val stream = stream
        if (stream != null) {
            bundle.putString("quality", stream.quality)
            bundle.putInt("width", stream.width)
            bundle.putInt("height", stream.height)
        }
        bundle.putStringArray("metaTags", metaTags)
    }

}
