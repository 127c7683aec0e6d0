/*
 * Keeps resource records in a local repository and refreshes them over an event bus. Each request
 * method posts a SocialRequestEvent tagged with a fresh id from NetworkingConstants.nextId and
 * stores that id. onEventMainThread then matches each incoming SocialDiveEvent against the stored
 * single or list id, saves the returned items and notifies the matching listener. An id of 0 means
 * no reply is awaited, and replies, failures, clearResourcesRequest and dispose all reset it.
 * createResource scrapes a page's preview image, builds a ResourceModel from it and posts a
 * stop-watch send.
 */
package com.bravebex.flat.interactors

import android.net.Uri
import android.os.Bundle

import com.bravebex.evry.extensions.withDefaults
import com.bravebex.evry.model.system.SchedulersProvider
import com.bravebex.flat.listeners.IResource
import com.bravebex.flat.listeners.IResources
import com.bravebex.flat.repositories.ResourceRepository
import com.bravebex.flat.utils.payload
import com.bravebex.flat.utils.queryFilterByIds
import com.bravebex.flat.utils.updateInfo
import com.bravebex.flat.utils.UrlUtils
import com.bravebex.infrastructure.FdLog
import com.bravebex.infrastructure.events.IEventBus
import com.bravebex.interactors.base.EventBusInteractor
import com.bravebex.networking.data.NetworkingConstants
import com.bravebex.networking.events.SocialBaseEvent
import com.bravebex.networking.events.SocialDiveEvent
import com.bravebex.networking.events.SocialRequestEvent
import com.bravebex.networking.pulse.components.url.UrlUtil
import com.bravebex.networking.pulse.services.data.ResourceModel

import io.michaelrocks.lightsaber.Injector
import io.michaelrocks.lightsaber.KeyRegistry
import io.michaelrocks.lightsaber.internal.AbstractInjectingProvider
import io.reactivex.Single

import java.io.IOException
import java.net.URL

import javax.inject.Inject

import org.jetbrains.anko.bundleOf
import org.jsoup.Connection
import org.jsoup.Jsoup
import org.jsoup.select.Elements

class ResourcesV2Interactor @Inject constructor(
        eventBus: IEventBus,
        private val feedInteractor: FeedInteractor,
        private val resourceRepository: ResourceRepository,
        private val schedulers: SchedulersProvider
) : EventBusInteractor(eventBus) {
    /**
     * Listener for list replies. Each requestResources call with a non-empty id list replaces it,
     * so only the latest caller hears the reply.
     */
    private var resourcesListener: IResources? = null
    /**
     * Listener for single-resource replies. Callers set it directly, because requestResource takes
     * no listener.
     */
    var resourceListener: IResource? = null
    /**
     * Ids of the pending single and list requests, or 0 when nothing is awaited. A reply whose id
     * matches neither is ignored.
     */
    private var resourceRequestId: Int = 0
    private var resourcesRequestId: Int = 0

    /**
     * With both listeners null, a reply arriving after disposal reaches no callback.
     */
    override fun dispose() {
        resourceRequestId = 0
        resourcesRequestId = 0
        resourceListener = null
        resourcesListener = null
        super.dispose()
    }

    fun addUpdatedResource(resource: ResourceModel) {
        resourceRepository.createOrUpdateResource(resource)
    }

    fun addUpdatedResources(resources: List<ResourceModel>) {
        resourceRepository.createOrUpdateResourceList(resources)
    }

    /**
     * Reads the stored copies by schemeId and passes the result of updateInfo on the given items
     * to the callback, if one is given.
     */
    fun updateSocialInfoLocal(initialItems: List<ResourceModel>, callback: ((List<Int>) -> Unit)? = null) {
        readResources(initialItems.map { it.schemeId }) {
            callback?.invoke(initialItems.updateInfo(it))
        }
    }

    /**
     * The callback can fire twice: once with the stored copies and once when the network list
     * arrives.
     */
    fun updateSocialInfoLocalAndRemote(initialItems: List<ResourceModel>, callback: ((List<Int>) -> Unit)? = null) {
        // A mutable copy, so that ids already found locally can be dropped from the network
        // request.
        val ids = initialItems.map { it.schemeId }.toMutableList()
        readResources(ids) { items ->
            items.forEach {
                // Which ids are still in the list when requestResources runs depends on whether
                // readResources calls back before that call.
                ids.remove(it.schemeId)
            }
            callback?.invoke(initialItems.updateInfo(items))
        }
        // If the list is empty, requestResources posts nothing and this listener is never called.
        // A failure calls onFail, which does nothing here.
        requestResources(ids, object: IResources {
            override fun onLoad(items: List<ResourceModel>) {
                callback?.invoke(initialItems.updateInfo(items))
            }

            override fun onFail() {}
        })
    }

    fun readResource(schemeId: String, callback: (ResourceModel?) -> Unit) = resourceRepository.readResource(schemeId) { callback(it) }

    fun readResources(schemeIds: List<String>, callback: (List<ResourceModel>) -> Unit) = resourceRepository.readResources(schemeIds) { items -> callback(items) }

    /**
     * An empty schemeId posts nothing. The reply is routed by resourceRequestId, and its first
     * item goes to resourceListener.
     */
    fun requestResource(schemeId: String) {
        if (schemeId.isNotEmpty()) {
            // A new id replaces the old one, so a reply to an earlier single request no longer
            // matches and is dropped.
            resourceRequestId = NetworkingConstants.nextId.incrementAndGet()
            val data = bundleOf(
                "filter" to "_id:$schemeId",
                "fields" to "icon,title,duration,metaTags,viewCount,commentCount,reactionCount,count,created_ts,totalConnectionCount,comments,details,eventsPerPage,myReaction,isBookmarkedByMe,ownerFacebookId,type,url,author,pubDate,description,notSafe,lastComment.user,lastComment.payload.message,lastComment.payload.emoji,connections.username,connections.firstName,connections.lastName,source"
            )
            eventBus.post(SocialRequestEvent(SocialRequestEvent.REQUEST_DIVE, resourceRequestId, data))
        }
    }
    /**
     * An empty list posts nothing and leaves the previous listener in place. Otherwise the filter
     * comes from queryFilterByIds, asks for up to 12 connections and includes not-safe items.
     */
    fun requestResources(schemeIds: List<String>, resourcesListener: IResources) {
        if (schemeIds.isNotEmpty()) {
            this.resourcesListener = resourcesListener
            resourcesRequestId = NetworkingConstants.nextId.incrementAndGet()
            val data = bundleOf(
                "filter" to queryFilterByIds(schemeIds),
                "fields" to "icon,title,duration,metaTags,viewCount,commentCount,reactionCount,count,created_ts,totalConnectionCount,comments,details,eventsPerPage,myReaction,isBookmarkedByMe,ownerFacebookId,type,url,author,pubDate,description,notSafe,lastComment.user,lastComment.payload.message,lastComment.payload.emoji,connections.username,connections.firstName,connections.lastName,source",
                "connectionLimit" to 12,
                "includeNotSafe" to true
            )

            eventBus.post(SocialRequestEvent(SocialRequestEvent.REQUEST_DIVE, resourcesRequestId, data))
        }
    }

    /**
     * Records the item as consumed in the feed, then posts with request id 0, so no reply is
     * tracked. A null payload falls back to item.payload.
     */
    fun sendStopWatch(item: ResourceModel, payload: Bundle? = null) {
        feedInteractor.addConsumedResource(item)
        val data = bundleOf(
            "resourceid" to item.schemeId,
            "type" to "stop-watch",
            "allowUnauthorized" to true,
            "payloads" to (payload ?: item.payload)
        )
        eventBus.post(SocialRequestEvent(SocialRequestEvent.REQUEST_SEND_RESOURCE, 0, data))
    }

    /**
     * Clears only the single-request id. A pending list request is still delivered.
     */
    fun clearResourcesRequest() {
        this.resourceRequestId = 0
    }

    @Suppress("unused")
    fun onEventMainThread(event: SocialDiveEvent) {
        when {
            // Statuses other than loaded or failed leave the id set, so a later event for the same
            // request is still handled.
            event.requestIdentity == resourceRequestId -> when (event.status) {
                SocialBaseEvent.STATUS_LOADED -> {
                    // A loaded reply with an empty list is reported as a failure, and nothing is
                    // saved.
                    if (event.list.isNotEmpty()) {
                        resourceRepository.createOrUpdateResourceList(event.list)
                        resourceListener?.onLoad(event.list[0])
                    } else {
                        resourceListener?.onFail()
                    }
                    resourceRequestId = 0
                }
                SocialBaseEvent.STATUS_FAILED -> {
                    this.resourceListener?.onFail()
                    resourceRequestId = 0
                }
            }
            // This branch is checked only when the single id did not match. When both ids are
            // equal, as when both are 0, only the first branch runs.
            event.requestIdentity == resourcesRequestId -> when (event.status) {
                SocialBaseEvent.STATUS_LOADED -> {
                    if (event.list.isNotEmpty()) {
                        resourceRepository.createOrUpdateResourceList(event.list)
                        resourcesListener?.onLoad(event.list)
                    } else {
                        resourcesListener?.onFail()
                    }
                    resourcesRequestId = 0
                }
                SocialBaseEvent.STATUS_FAILED -> {
                    this.resourcesListener?.onFail()
                    resourcesRequestId = 0
                }
            }
        }
    }

    /**
     * Emits the preview URL or an empty string. The icon is set only when the result passes
     * UrlUtils.isUrl. On an error, a model without an icon is still sent, and the error still
     * reaches the subscriber.
     */
    fun createResource(url: String, title: String): Single<String> =
        Single.fromCallable {
            loadPreviewImage(url)
        }.doOnSuccess {
            if (UrlUtils.isUrl(it)) {
                val item = initResourceModel(url, title, it)
                sendStopWatch(item)
            } else {
                val item = initResourceModel(url, title)
                sendStopWatch(item)
            }
        }.doOnError {
            val item = initResourceModel(url, title)
            sendStopWatch(item)
        }.withDefaults(schedulers)

    /**
     * Returns an absolute image URL or an empty string. An IOException is logged and becomes null,
     * which the elvis operator at the end turns into an empty string. Other exceptions propagate
     * to createResource's error path.
     */
    private fun loadPreviewImage(url: String): String = try {
        val doc = Jsoup.connect(url).method(Connection.Method.GET).get()

        doc?.let {
            // falls back to the twitter tag when the page has no og:image
            val metaDataTag: Elements? = doc.select("meta[property=og:image]").takeIf { it.isNotEmpty() }
            val metaDataContent: Elements = metaDataTag ?: doc.select("meta[property=twitter:image]")
            // Jsoup's attr on Elements with no matching tag returns an empty string, so a page
            // with neither tag yields an empty string.
            val imgUrl = metaDataContent.attr("content")
            val uri =  Uri.parse(imgUrl)
            // A relative value such as img/p.png is resolved against the page URL, so a page at
            // .../a/b yields .../a/img/p.png. Absolute values are returned unchanged.
            if (imgUrl.isNotEmpty() && uri.isRelative) {
                URL(URL(url), imgUrl).toString()
            } else imgUrl
        }
    } catch (e: IOException) {
        FdLog.e("ResourcesV2Interactor", "IOException while parse meta data: ", e)
        null
    } ?: ""

    /**
     * The id is derived from the link by UrlUtil.generateResourceIdByLink. A null title or
     * previewUrl leaves that field at its default.
     */
    fun initResourceModel(url: String, title: String? = null, previewUrl: String? = null): ResourceModel {
        val resource = ResourceModel(
            UrlUtil.generateResourceIdByLink(url),
            1
        )
        resource.url = url
        title?.let {
            resource.title = it
        }
        previewUrl?.let {
            resource.icon = it
        }
        return resource
    }

    companion object

    /**
     * Fetches the four dependencies from the injector in constructor order. It then runs member
     * injection on the new instance before returning it.
     */
    class ConstructorProvider(injector: Injector) : AbstractInjectingProvider(injector) {

        override fun getWithInjector(injector: Injector): Any {
            val resourcesInteractor = ResourcesV2Interactor(
                    injector.getInstance(KeyRegistry.key8) as IEventBus,
                    injector.getInstance(KeyRegistry.key118) as FeedInteractor,
                    injector.getInstance(KeyRegistry.key47) as ResourceRepository,
                    injector.getInstance(KeyRegistry.key6) as SchedulersProvider
            )
            injector.injectMembers(resourcesInteractor)
            return resourcesInteractor
        }
    }
}
