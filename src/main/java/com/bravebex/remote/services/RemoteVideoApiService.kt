/*
 * Android service that routes each ApiRequestEvent posted on the default EventBus to one of three
 * source bridges, kept in a SparseArray keyed by SocialResources type. onCreate builds the shared
 * parts first (fetcher, script loader, algorithm loader, script engine), then the bridges, and
 * registers for events last. onDestroy does the reverse: it unregisters, dismisses the bridges and
 * shuts down the loader executor. The bridges post their own answers; the service posts only
 * failure answers.
 */
package com.bravebex.remote.services

import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.util.SparseArray
import com.bravebex.database.YoutubeCache
import com.bravebex.dynamicengine.DownloadCommandHandler
import com.bravebex.dynamicengine.DynamicScriptEngine2
import com.bravebex.dynamicengine.JavascriptEvaluator
import com.bravebex.evry.components.dynamicflow.HtmlParseCommandHandler
import com.bravebex.infrastructure.FdLog
import com.bravebex.networking.data.SocialResources
import com.bravebex.networking.services.ConstantsNetworkConfiguration
import com.bravebex.networking.services.NoCertificateCheckFetcher
import com.bravebex.remote.RemoteScriptLoader
import com.bravebex.remote.RemoteVideoAccessorsAlgorithmLoader
import com.bravebex.remote.events.ApiRequestEvent
import com.bravebex.remote.events.RemoteVideoListStateChangedEvent
import com.bravebex.remote.events.RemoteVideoStatusChangedEvent
import com.bravebex.remote.events.RemoteVideoStreamStatusChangedEvent
import com.bravebex.remote.services.bridges.IRemoteVideoSourceApiBridge
import com.bravebex.remote.services.bridges.VimeoApiBridge
import com.bravebex.remote.services.bridges.YoukuApiBridge
import com.bravebex.remote.services.bridges.YoutubeApiBridge
import com.bravebex.remote.services.data.VimeoRequests
import com.bravebex.remote.services.data.YoutubeVideoItem
import de.greenrobot.event.EventBus
import `in`.bravebex.launcher.utils.newLimitedCachedThreadPool
import java.util.concurrent.ExecutorService

/**
 * Answers ApiRequestEvent through the bridge of the request's source (YouTube, Youku, Vimeo).
 * The bridges post their answers on the event bus; a request no bridge takes is answered with
 * status 2 at once.
 */
class RemoteVideoApiService : Service() {
    private val eventBus: EventBus = EventBus.getDefault()
    /**
     * Filled in onCreate and emptied in onDestroy; a type with no entry gives null from get.
     */
    private val bridges = SparseArray<IRemoteVideoSourceApiBridge>()
    /**
     * Kept so that onDestroy can shut down the executor both loaders use.
     */
    private var loadersExecutor: ExecutorService? = null

    override fun onCreate() {
        super.onCreate()
        val fetcher = NoCertificateCheckFetcher.instance
        val loadersExecutor = newLimitedCachedThreadPool(1)
        this.loadersExecutor = loadersExecutor

        val scriptLoader = RemoteScriptLoader(loadersExecutor, fetcher, object : RemoteScriptLoader.IFallbackScriptProvider {
            // No script ships with the app: until the remote set is loaded, scripted sources fail.
            override val fallbackScriptContent: String = "{}"
        })
        // Loading starts at once; until the remote set arrives, the fallback content is used.
        scriptLoader.load()
        val algorithmLoader = RemoteVideoAccessorsAlgorithmLoader(loadersExecutor, ConstantsNetworkConfiguration, fetcher)
        algorithmLoader.load()
        val scriptEngine = DynamicScriptEngine2(
            listOf(DownloadCommandHandler(fetcher), HtmlParseCommandHandler()),
            JavascriptEvaluator()
        )

        // Each bridge gets its own pool, separate from the loaders' executor.
        bridges.put(SocialResources.TYPE_YOUTUBE, YoutubeApiBridge(eventBus, newLimitedCachedThreadPool(), YoutubeCache()))
        bridges.put(SocialResources.TYPE_YOUKU, YoukuApiBridge(eventBus, newLimitedCachedThreadPool(), scriptEngine, scriptLoader))
        bridges.put(SocialResources.TYPE_VIMEO, VimeoApiBridge(eventBus, newLimitedCachedThreadPool(), VimeoRequests(applicationContext, algorithmLoader)))

        // Registering last means no request reaches onEvent before all three bridges exist. The
        // guard avoids EventBus's error on a second registration.
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this)
        }
    }

    override fun onDestroy() {
        // Unregistering first stops new requests from reaching bridges that are about to be
        // dismissed.
        if (eventBus.isRegistered(this)) {
            eventBus.unregister(this)
        }
        for (index in 0 until bridges.size()) {
            bridges.valueAt(index).dismiss()
        }
        bridges.clear()
        // shutdown lets queued loads finish but accepts no new ones.
        loadersExecutor?.shutdown()
        loadersExecutor = null
        super.onDestroy()
    }

    /**
     * START_STICKY asks the system to recreate the service after it is killed.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int = START_STICKY

    /**
     * Not bindable; requests reach the service only through the event bus.
     */
    override fun onBind(intent: Intent?): IBinder? = null

    /**
     * EventBus delivers this on the thread that posted the request, so each bridge call starts on
     * that thread.
     */
    fun onEvent(event: ApiRequestEvent) {
        val bundle = event.bundle
        // For example, a request with the Youku source type and requestType 3 ends up in the Youku
        // bridge's requestVideo.
        val bridge = findBridge(event)
        if (bridge == null) {
            FdLog.d(TAG, "no bridge for source ${event.sourceType}, request ${event.requestType}")
            postFailure(event)
            return
        }
        // A requestType outside 1 to 6 gets a list-style failure, RemoteVideoListStateChangedEvent
        // with status 2.
        when (event.requestType) {
            REQUEST_PLAYLISTS -> bridge.requestPlaylists(bundle)
            REQUEST_LIST_OF_VIDEOS -> bridge.requestListOfVideos(bundle)
            REQUEST_VIDEO -> bridge.requestVideo(bundle)
            REQUEST_STREAM -> bridge.requestStream(bundle)
            REQUEST_RESOURCES_VIDEOLIST -> bridge.requestResourcesVideolist(bundle)
            REQUEST_COMPOSITED_VIDEOLIST -> bridge.requestCompositedVideolist(bundle)
            else -> postFailure(event)
        }
    }

    /**
     * A stream request without a source goes by its item: YouTube formats need the YouTube
     * bridge, any other item carries its url and the Vimeo bridge hands it back.
     */
    private fun findBridge(event: ApiRequestEvent): IRemoteVideoSourceApiBridge? {
        // This applies only to stream requests without a known source; any other request is looked
        // up by sourceType alone.
        if (event.sourceType == SocialResources.TYPE_UNKNOWN && event.requestType == REQUEST_STREAM) {
            // A missing item is not a YoutubeVideoItem, so it also goes to the Vimeo bridge.
            return if (event.bundle.getParcelable<android.os.Parcelable>("item") is YoutubeVideoItem) {
                bridges.get(SocialResources.TYPE_YOUTUBE)
            } else {
                bridges.get(SocialResources.TYPE_VIMEO)
            }
        }
        return bridges.get(event.sourceType)
    }

    /**
     * The failure event matches the kind of answer the request expects and reuses its bundle, so
     * the requestId the listener waits for is echoed back.
     */
    private fun postFailure(event: ApiRequestEvent) {
        when (event.requestType) {
            REQUEST_VIDEO -> eventBus.post(RemoteVideoStatusChangedEvent(2, event.bundle))
            REQUEST_STREAM -> eventBus.post(RemoteVideoStreamStatusChangedEvent(2, event.bundle))
            else -> eventBus.post(RemoteVideoListStateChangedEvent(2, event.bundle))
        }
    }

    /**
     * These codes are the requestType values listed on ApiRequestEvent.
     */
    companion object {
        private const val TAG = "RemoteVideoApiService"
        const val REQUEST_PLAYLISTS = 1
        const val REQUEST_LIST_OF_VIDEOS = 2
        const val REQUEST_VIDEO = 3
        const val REQUEST_STREAM = 4
        const val REQUEST_RESOURCES_VIDEOLIST = 5
        const val REQUEST_COMPOSITED_VIDEOLIST = 6
    }
}
