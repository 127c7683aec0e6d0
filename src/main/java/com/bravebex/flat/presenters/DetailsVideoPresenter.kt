/*
 * Drives a video details screen: it loads the current resource's stream list over an event bus,
 * picks a quality, and hands the chosen stream's urls to the view. It also keeps the view's video
 * mode, type, gyroscope and controls state. Streams move through a chain: requestStream posts a
 * request tagged with requestId, the status handler stores the returned list, updateStream picks
 * the current or default stream, and applyStream either configures the player or posts a further
 * request whose answer reaches the stream status handler. Setting item also loads or creates the
 * matching backend resource, with lastResourceId and loadingResourceId letting only one load run
 * at a time. Interactor listeners are set in onStart and disposed in onStop, and lifecycle steps
 * are posted as events for the viewer.
 */
package com.bravebex.flat.presenters

import android.os.Bundle
import com.bravebex.auth.interactors.ProfileInteractor
import com.bravebex.auth.listeners.IProfile
import com.bravebex.evry.model.interactors.ResourcesInteractor
import com.bravebex.flat.events.ExitFromKeyboardEvent
import com.bravebex.flat.interactors.ResourcesV2Interactor
import com.bravebex.flat.interactors.VideoQualityInteractor
import com.bravebex.flat.listeners.IResource
import com.bravebex.flat.utils.UrlUtils
import com.bravebex.flat.utils.VideoModeUtils
import com.bravebex.flat.views.DetailsVideoView
import com.bravebex.infrastructure.FdLog
import com.bravebex.infrastructure.IActionTracker
import com.bravebex.infrastructure.IWebSearchEngine
import com.bravebex.main.BaseMvpPresenter
import com.bravebex.main.orNull
import com.bravebex.networking.data.SocialResources
import com.bravebex.networking.model.ProfileItem
import com.bravebex.networking.pulse.services.data.ResourceModel
import com.bravebex.remote.events.ApiRequestEvent
import com.bravebex.remote.events.RemoteVideoStatusChangedEvent
import com.bravebex.remote.events.RemoteVideoStreamStatusChangedEvent
import com.bravebex.remote.services.RemoteVideoApiService
import com.bravebex.remote.services.data.RemoteResourceHelpers
import com.bravebex.remote.services.data.RemoteVideoConstants
import com.bravebex.remote.services.data.VideoItem
import com.bravebex.viewer.events.ViewerActivityRestartOrDestroyEvent
import com.bravebex.viewer.events.ViewerActivityStartEvent
import com.bravebex.viewer.events.ViewerActivityStopEvent
import com.bravebex.viewer.events.ViewerDecoderInitializationErrorEvent
import com.bravebex.viewer.events.ViewerPlaybackPauseEvent
import com.bravebex.viewer.events.ViewerPrepareForRestartEvent
import io.reactivex.disposables.CompositeDisposable
import org.jetbrains.anko.bundleOf
import javax.inject.Inject

/**
 * Every view call goes through the nullable view, so work done while no view is attached only
 * updates the presenter's fields.
 */
class DetailsVideoPresenter @Inject constructor(
    private val videoQualityInteractor: VideoQualityInteractor,
    private val actionTracker: IActionTracker,
    private val profileInteractor: ProfileInteractor,
    private val webSearchEngine: IWebSearchEngine,
    private val resourcesInteractor: ResourcesInteractor,
    private val resourcesV2Interactor: ResourcesV2Interactor
) : BaseMvpPresenter<DetailsVideoView>() {

    /**
     * The resource on screen; it is set from restored state, onResourceChanged or the resource
     * listener, and saved in onSaveInstanceState.
     */
    var item: ResourceModel? = null
        set(value) {
            // The resource is loaded or created, and video mode and type are recomputed, only when
            // the item really changes, so a mode picked by the user stays when the same item is
            // set again.
            if (field != value) {
                field = value
                // Runs before mode and type are recomputed; it reads this.item, which already
                // holds the new value.
                requestOrCreateResource()
                // video mode and type are derived from the resource's meta tags
                if (value != null) {
                    val metaTags = value.metaTags
                    this.videoMode = RemoteVideoConstants.getVideoMode(*metaTags.toTypedArray())
                    this.videoType = RemoteVideoConstants.getVideoType(*metaTags.toTypedArray())
                } else {
                    this.videoMode = 0
                    this.videoType = 0
                }
                view?.setVideoMode(videoType, videoMode)
            }
        }

    /**
     * Holds the resource load or create subscriptions and is cleared in onDestroy.
     */
    private val disposables = CompositeDisposable()

    /**
     * Both flags are saved and restored with the instance state, and gyroscopeEnabled is also
     * reset from the video type on each attachView.
     */
    private var gyroscopeEnabled: Boolean = true
    private var controlsVisible: Boolean = true

    /**
     * Id of the pending stream list request; set to 0 once a reply with status 1 or 2 is handled.
     */
    private var requestId: Int = 0
    private var currentStream: VideoItem? = null
    private var streamsList: List<VideoItem> = emptyList()
    /**
     * 0 while a list request is pending, otherwise the last status from
     * RemoteVideoStatusChangedEvent; updateStream sets 2 when the list is empty.
     */
    private var streamStatus: Int = 0

    private var videoMode: Int = 0
    private var videoType: Int = 0

    /**
     * lastResourceId is the schemeId last loaded or created, and loadingResourceId is the one in
     * flight, empty when none is.
     */
    private var lastResourceId: String = ""
    private var loadingResourceId: String = ""

    override fun attachView(v: DetailsVideoView) {
        super.attachView(v)

        v.setVideoMode(videoType, videoMode)
        // The gyroscope flag follows what the current video type allows, whatever was stored
        // before.
        gyroscopeEnabled = VideoModeUtils.isGyroscopeAvailable(videoType)
        v.setGyroscopeEnabled(gyroscopeEnabled)
    }

    override fun onStart() {
        super.onStart()

        post(ViewerActivityStartEvent())

        updateControlsVisibility()

        // An empty list means no reply has been stored yet, so a new request is made; otherwise
        // the known stream is applied again.
        if (streamsList.isEmpty()) {
            requestStream()
            view?.showProgress()
        } else {
            updateStream()
        }

        val item = this.item
        if (item != null) {
            view?.onResourceLoaded(item.schemeId)
        }

        // The listener is replaced on every start, and onStop disposes the interactor, so its
        // callbacks only arrive between start and stop.
        resourcesV2Interactor.initialize()
        resourcesV2Interactor.resourceListener = object : IResource {

            override fun onLoad(item: ResourceModel) {
                this@DetailsVideoPresenter.item = item
                view?.hideResourceLoading()
                view?.onResourceLoaded(item.schemeId)
            }

            override fun onFail() {
                view?.hideResourceLoading()
            }
        }

        profileInteractor.initialize()
        profileInteractor.profileListener = object : IProfile {

            // Once a profile loads, the resource is fetched again by schemeId, with the loading
            // indicator shown until the resource listener's onLoad or onFail hides it.
            override fun onLoad(profile: ProfileItem) {
                item?.schemeId?.let {
                    view?.showResourceLoading()
                    resourcesV2Interactor.requestResource(it)
                }
            }

            override fun onFailed() {}
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putBoolean("gyroscopeEnabled", gyroscopeEnabled)
        outState.putBoolean("controlsVisible", controlsVisible)
        outState.putParcelable("item", item)

        super.onSaveInstanceState(outState)

        // Posted after the state is written, so other viewer code is told of the restart only once
        // the bundle is filled.
        post(ViewerPrepareForRestartEvent())
    }

    override fun onViewStateRestored(savedInstanceState: Bundle) {
        super.onViewStateRestored(savedInstanceState)

        // A missing gyroscope entry defaults to off, a missing controls entry to visible.
        gyroscopeEnabled = savedInstanceState.getBoolean("gyroscopeEnabled", false)
        controlsVisible = savedInstanceState.getBoolean("controlsVisible", true)
        // Goes through the item setter, so a restored item that differs from the current one
        // triggers the load or create and recomputes video mode and type.
        item = savedInstanceState.getParcelable("item")
    }

    override fun onStop() {
        profileInteractor.dispose()
        resourcesV2Interactor.dispose()

        post(ViewerActivityStopEvent())

        super.onStop()
    }

    override fun onDestroy() {
        // clear disposes the current subscriptions but leaves the container usable for new ones.
        disposables.clear()
        post(ViewerActivityRestartOrDestroyEvent())

        super.onDestroy()
    }

    fun commentButtonClick() {
        val item = this.item
        if (item != null) {
            view?.showCommentsFragment(item)
        }
    }

    fun onVrButtonClicked() {
        val item = this.item
        if (item != null) {
            actionTracker.logAction("video_player_vr_pressed")

            // The mode and type pair is turned into meta tags and then into one combined value for
            // the VR player.
            val metaTags = RemoteVideoConstants.getMetaTags(videoMode, videoType)
            val combinedVideoMode = RemoteVideoConstants.getCombinedVideoMode(metaTags)

            view?.openPlayerVR(item, combinedVideoMode)
        }
    }

    fun onShareClicked() {
        val item = this.item
        if (item != null) {
            view?.showShareFragment(item)
        }
    }

    fun onMenuClick() {
        val stream = currentStream
        // The menu is only offered once a stream is chosen and belongs to the current list, with
        // the list's qualities as the choices.
        if (stream != null && streamsList.contains(stream)) {
            val item = this.item
            if (item != null) {
                view?.showMenu(
                    item,
                    streamsList.map { it.quality },
                    stream.quality,
                    videoType,
                    videoMode,
                    gyroscopeEnabled
                )
            }
        }
    }

    fun onVideoQualityChanged(quality: String) {
        actionTracker.logAction("video_player_quality_changed", bundleOf("quality" to quality))

        // Stored as the default first, so later getDefaultQuality calls in updateStream and the
        // decoder error handler start from it.
        videoQualityInteractor.setDefaultQuality(quality)
        selectQuality(quality)
    }

    fun onVideoModeChanged(videoMode: Int) {
        // For logging only: 1 logs Vertical3D, 2 logs Horizontal3D, and any other value, 0
        // included, logs 2D.
        val modeABTest = when (videoMode) {
            1 -> "Vertical3D"
            2 -> "Horizontal3D"
            else -> "2D"
        }

        actionTracker.logAction("video_player_video_mode_changed", bundleOf("mode" to modeABTest))

        this.videoMode = videoMode
        view?.setVideoMode(videoType, videoMode)
    }

    fun onVideoTypeChanged(videoType: Int) {
        // 2, 3 and 4 log 360, 180 and 270; 0, 1 and every other value log Flat.
        val typeABTest =
            if (videoType != 0) {
                when (videoType) {
                    2 -> "360"
                    3 -> "180"
                    4 -> "270"
                    else -> "Flat"
                }
            } else {
                "Flat"
            }

        actionTracker.logAction("video_player_viewing_type_changed", bundleOf("type" to typeABTest))

        this.videoType = videoType
        view?.setVideoMode(videoType, videoMode)
    }

    fun onGyroscopeEnabledChanged(isEnable: Boolean) {
        actionTracker.logAction("video_player_interaction_mode_changed", bundleOf("state" to isEnable))

        gyroscopeEnabled = isEnable
        view?.setGyroscopeEnabled(gyroscopeEnabled)
    }

    fun onVisibilityChanged(isVisible: Boolean) {
        controlsVisible = isVisible
        if (isVisible) {
            view?.showControlsViews()
        } else {
            view?.hideControlsViews()
            // Hiding the controls also makes the window fullscreen, and showing them again does
            // not undo that.
            view?.setWindowFullscreen()
        }
    }

    fun onResourceChanged(item: ResourceModel) {
        this.item = item
        view?.onResourceLoaded(item.schemeId)
    }

    fun requestOrCreateResource() {
        val item = this.item
        if (item != null) {
            val schemeId = item.schemeId
            // The provider url built from the schemeId is both checked here and sent when the
            // resource is created.
            val urlId = SocialResources.getProviderUrl(schemeId, "")
            val title = item.title
            // Non-urls, search urls and blacklisted urls get no backend resource.
            if (!UrlUtils.isUrl(urlId) || webSearchEngine.isSearchUrl(urlId) ||
                webSearchEngine.isBlacklisted(urlId)
            ) {
                return
            }
            // Only one load runs at a time: a schemeId arriving while another loads is dropped,
            // not queued, and one already loaded or with an empty title is skipped.
            if (lastResourceId != schemeId && loadingResourceId.isEmpty() && !title.isEmpty()) {
                loadingResourceId = schemeId
                // load the resource, creating it when loading fails
                disposables.add(resourcesInteractor.loadResource(schemeId)
                    .onErrorResumeNext {
                        // Any error from the load switches to creating the resource from the
                        // item's own fields.
                        resourcesInteractor.createResource(
                            schemeId, title, urlId, "video",
                            item.icon.orNull(), item.contentAuthor, item.description, item.created,
                            ArrayList(item.metaTags), item.duration
                        )
                    }
                    .subscribe({
                        // The id check keeps a result from updating lastResourceId once
                        // loadingResourceId no longer names its schemeId.
                        if (schemeId == loadingResourceId) {
                            lastResourceId = schemeId
                            loadingResourceId = ""
                        }
                    }, {
                        FdLog.e(
                            TAG,
                            "Can't create resource for $urlId"
                        )
                        // Clearing the in-flight id without setting lastResourceId lets the same
                        // schemeId be tried again on a later call.
                        if (schemeId == loadingResourceId) {
                            loadingResourceId = ""
                        }
                        view?.onResourceLoadingFailed()
                    }))
            }
        }
    }

    @Suppress("unused", "UNUSED_PARAMETER")
    fun onEventMainThread(event: ViewerDecoderInitializationErrorEvent) {
        // fall back to the next stream in the list
        val stream = currentStream
        // Moves one step down the list: with three streams and the current one at index 1, index 2
        // is selected; at index 2, 3 is not below 3 and nothing changes.
        if (stream != null) {
            val indexOf = streamsList.indexOf(stream)
            val newIndex = indexOf + 1
            if (newIndex < streamsList.size) {
                selectQuality(streamsList[newIndex].quality)
            }
        } else {
            // With no current stream, the step is taken from the default quality; if indexOf
            // returns -1, newIndex is 0 and the first stream is chosen.
            videoQualityInteractor.getDefaultQuality(streamsList, {
                val indexOf = streamsList.indexOf(it)
                val newIndex = indexOf + 1
                if (newIndex < streamsList.size) {
                    selectQuality(streamsList[newIndex].quality)
                }
            })
        }
    }

    @Suppress("unused", "UNUSED_PARAMETER")
    fun onEventMainThread(event: RemoteVideoStatusChangedEvent) {
        // Replies whose id differs from the pending request, such as replies to older requests,
        // are dropped.
        if (event.requestId != requestId) {
            return
        }
        try {
            streamStatus = event.status
            // Status 1 delivers the stream list and 2 reports failure; other statuses are stored
            // without further action.
            when (streamStatus) {
                1 -> {
                    requestId = 0
                    this.streamsList = event.list
                    updateStream()
                }
                2 -> {
                    requestId = 0
                    view?.showVideoError()
                    // Playback for this host is paused along with the error.
                    post(ViewerPlaybackPauseEvent(hostTag))
                }
            }
        } catch (e: Exception) {
            // Errors while applying the reply are logged and not passed on.
            FdLog.e(TAG, e)
        }
    }

    fun onEventMainThread(event: RemoteVideoStreamStatusChangedEvent) {
        when (event.status) {
            1 -> {
                val size = streamsList.size
                val index = event.streamIndex
                // An index outside the list clears the current stream and applies nothing; for
                // example, index 3 in a list of 3.
                if (index < 0 || size <= index) {
                    currentStream = null
                } else {
                    currentStream = streamsList[event.streamIndex]
                    // currentStream is the same object held in streamsList, so the urls written
                    // here stay on that list entry for later selections.
                    currentStream?.apply {
                        url = event.url
                        audioUrl = event.audioUrl
                    }
                    updateStream()
                }
            }
        }
    }

    fun onEventMainThread(event: ExitFromKeyboardEvent) {
        view?.setWindowFullscreen()
    }

    private fun updateControlsVisibility() {
        view?.run {
            if (controlsVisible) {
                showControlsViews()
            } else {
                hideControlsViews()
            }
        }
    }

    private fun requestStream() {
        // The id comes from a shared counter, so each request gets a new one and replies to
        // earlier requests fail the id check in the status handler.
        requestId = (RemoteResourceHelpers.nextId.incrementAndGet())
        streamStatus = 0
        val params = bundleOf(
            "requestId" to requestId,
            "uid" to SocialResources.getUid(item?.schemeId)
        )
        // uid and type are both derived from the item's schemeId, which is null when no item is
        // set.
        post(ApiRequestEvent(
            RemoteVideoApiService.REQUEST_VIDEO,
            params,
            SocialResources.getType(item?.schemeId)
        ))
    }

    private fun selectQuality(quality: String) {
        // first throws NoSuchElementException when no stream has the quality; the callers here
        // pass qualities taken from streamsList or from the menu built from it.
        val stream = streamsList.first { it.quality == quality }
        if (streamsList.contains(stream)) {
            // Picking the quality already playing does nothing, so the player is not reconfigured.
            if (stream.quality != currentStream?.quality) {
                currentStream = stream
                updateStream()
            }
        }
    }

    private fun updateStream() {
        if (streamsList.isEmpty()) {
            // An empty list is marked as status 2 with no view call.
            streamStatus = 2
        } else {
            val stream = currentStream
            if (stream != null) {
                applyStream(stream)
            } else {
                // The default quality is resolved through the interactor callback and remembered
                // as the current stream before it is applied.
                videoQualityInteractor.getDefaultQuality(streamsList, {
                    currentStream = it
                    applyStream(it)
                })
            }
        }
    }

    private fun applyStream(stream: VideoItem) {
        val scheme = item?.schemeId ?: ""
        if (stream.hasSignedStream()) {
            // Player mode is 2 for TYPE_YOUKU schemes and 3 for all others, and a missing audio
            // url is passed as an empty string.
            val playerMode =
                if (SocialResources.getType(scheme) == SocialResources.TYPE_YOUKU) 2
                else 3
            view?.setVideoConfiguration(
                playerMode,
                stream.url,
                stream.audioUrl ?: "",
                stream
            )
        } else {
            // the stream has no signed url yet, request it
            val params = bundleOf(
                "requestId" to requestId,
                "item" to stream,
                "index" to streamsList.indexOf(stream)
            )
            // The request carries the stream and its list index; the stream status handler writes
            // returned urls onto the entry at the index it gets back and applies it again.
            post(ApiRequestEvent(RemoteVideoApiService.REQUEST_STREAM, params))
        }
    }

    companion object {
        /**
         * Tag used for the log lines written by this presenter.
         */
        private const val TAG = "DetailsVideoPresenter"
    }
}
