/*
 * Loads lists of ResourceModel for a source, and picks the loading path by the source's runtime
 * type: parsing RSS, calling PulseApiHandler, or, for crawler sources, merging a remote cache read
 * with a fresh scrape whose results are posted back to that cache. Single-resource, reaction and
 * tag calls are passed straight to BraveBexApi. Crawler items from both the cache and the scrape
 * go through the same toResourceModels conversion. The crawler interactor is created once and
 * reused, but it is initialized on each scrape subscription and disposed when that scrape ends.
 */
package com.bravebex.evry.model.data.remote

import com.bravebex.auth.preferences.AccessTokenHolder
import com.bravebex.evry.extensions.withDefaults
import com.bravebex.evry.model.data.remote.api.CacheApi
import com.bravebex.evry.model.data.remote.api.BraveBexApi
import com.bravebex.evry.model.data.remote.data.v4.MyReactionPostData
import com.bravebex.evry.model.data.remote.data.v4.ResourceData
import com.bravebex.evry.model.data.remote.data.v4.ResourcePostData
import com.bravebex.evry.model.data.remote.data.v4.ResponseData
import com.bravebex.evry.model.system.SchedulersProvider
import com.bravebex.infrastructure.FdLog
import com.bravebex.infrastructure.network.IFetcher
import com.bravebex.infrastructure.network.INetworkConfiguration
import com.bravebex.networking.pulse.components.rss.RssUtils
import com.bravebex.networking.pulse.components.url.UrlUtil
import com.bravebex.networking.pulse.services.CrawlerInteractor
import com.bravebex.networking.pulse.services.ICrawlerListenerAIDL
import com.bravebex.networking.pulse.services.ICrawlerServiceBinder
import com.bravebex.networking.pulse.services.PulseApiHandler
import com.bravebex.networking.pulse.services.data.CrawlerCacheData
import com.bravebex.networking.pulse.services.data.CrawlerRequestItem
import com.bravebex.networking.pulse.services.data.CrawlerResourceModel
import com.bravebex.networking.pulse.services.data.ResourceModel
import com.bravebex.networking.services.models.sources.CrawlerSourceModel
import com.bravebex.networking.services.models.sources.BravebexSourceModel
import com.bravebex.networking.services.models.sources.SourceModel
import com.bravebex.networking.services.models.sources.TextSourceModel
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import retrofit2.HttpException
import javax.inject.Inject

open class ResourcesRemoteDataSource @Inject constructor(
    private val crawlerServiceBinder: ICrawlerServiceBinder,
    private val accessTokenHolder: AccessTokenHolder,
    private val rssUtils: RssUtils,
    private val networkConfig: INetworkConfiguration,
    private val fetcher: IFetcher,
    private val schedulers: SchedulersProvider,
    private val cacheApi: CacheApi,
    private val braveBexApi: BraveBexApi
) {
    /**
     * Lazy, so the CrawlerInteractor is only built when a crawler source is first scraped; the
     * same instance is then reused through the crawlerInteractor getter.
     */
    private val crawlerInteractorLazy = lazy { CrawlerInteractor(crawlerServiceBinder) }

    fun getResources(source: SourceModel): Observable<List<ResourceModel>> {
        // A source of any other type yields Observable.never(), which emits nothing and never
        // completes, so subscribers wait indefinitely.
        return when (source) {
            is TextSourceModel -> getRssResources(source).toObservable()
            is CrawlerSourceModel -> {
                // Merge emits each list as it arrives, so subscribers can receive two lists, cache
                // then scrape or the reverse; an error from either ends the whole stream.
                Observable.merge(
                    getCrawlerResourcesFromCache(source).toObservable(),
                    getCrawlerResourcesFromScraper(source).toObservable()
                )
            }
            is BravebexSourceModel -> getBravebexResources(source).toObservable()
            else -> Observable.never()
        }
    }

    fun getById(resourceId: String): Single<ResourceData> {
        return braveBexApi.getResource(resourceId)
    }

    fun sendResource(resourcePostData: ResourcePostData): Single<ResponseData> {
        return braveBexApi.postResource(resourcePostData)
    }

    private fun getRssResources(source: TextSourceModel): Single<List<ResourceModel>> {
        // The RSS load runs when the Single is subscribed, on the caller's scheduler; tryOnError
        // drops the error if the subscriber has already disposed.
        return Single.create<List<ResourceModel>> { emitter ->
            try {
                val rssItems = rssUtils.loadRss(source.rssUrl)
                emitter.onSuccess(rssItems)
            } catch (t: Throwable) {
                emitter.tryOnError(t)
            }
        }
    }

    private fun getCrawlerResourcesFromCache(source: CrawlerSourceModel): Single<List<ResourceModel>> {
        return cacheApi.getSourceCache(source.id)
            .map { data -> data.posts.toResourceModels(source) }
            .onErrorReturn {
                // A 404 means no cache is stored for this source id yet, so it becomes an empty
                // list and the merge still waits for the scrape; any other error is rethrown.
                if (it is HttpException && it.code() == 404) {
                    FdLog.d(TAG, "Remote cache for crawler source id = ${source.id} is not found.")
                    emptyList()
                } else {
                    throw it
                }
            }
    }

    /**
     * The Single ends through one of the listener callbacks. doOnSubscribe runs initialize before
     * the create block calls scrape, and doFinally disposes the interactor after success, failure
     * or disposal.
     */
    private fun getCrawlerResourcesFromScraper(source: CrawlerSourceModel): Single<List<ResourceModel>> {
        return Single
            .create<List<CrawlerResourceModel>> { subscriber ->
                crawlerInteractor.scrape(
                    CrawlerRequestItem(0, source.crawlingUrl, source.crawlingSchema, 10000),
                    object: ICrawlerListenerAIDL.Stub() {
                        override fun onScrapingFinished(requestId: Int, resources: MutableList<CrawlerResourceModel>) {
                            // The mutable flag on the source object records the outcome of the
                            // latest scrape: cleared here, set on failure.
                            source.hasCrawlingProblem = false
                            subscriber.onSuccess(resources)
                        }

                        override fun onScrapingFailed(requestId: Int, errorCode: Int) {
                            val message = "onScrapingFailed($requestId, $errorCode), for  ${source.crawlingUrl}"
                            FdLog.d(TAG, message)
                            source.hasCrawlingProblem = true
                            // Skipping onError after disposal keeps a late failure callback from
                            // becoming an undeliverable error.
                            if (!subscriber.isDisposed) {
                                subscriber.onError(RuntimeException(message))
                            }
                        }
                    }
                )
            }
            .doOnSubscribe { crawlerInteractor.initialize() }
            .doFinally { crawlerInteractor.dispose() }
            .flatMap { resources -> sendCrawlerResourcesToRemoteCache(source.id, resources) }
            .map { crawlerResources -> crawlerResources.toResourceModels(source) }
    }

    private fun sendCrawlerResourcesToRemoteCache(
        key: String,
        resources: List<CrawlerResourceModel>
    ): Single<List<CrawlerResourceModel>> {
        // An empty scrape is not posted, so it never replaces an existing remote cache; the caller
        // gets an empty list.
        return if (resources.isNotEmpty()) {
            cacheApi
                .postSourceCache(key, CrawlerCacheData(resources))
                .map { resources }
                .onErrorReturn {
                    FdLog.e(TAG, "Can't send remote cache for crawler source id = $key", it)
                    resources
                }
                .withDefaults<List<CrawlerResourceModel>>(schedulers)
        } else {
            Single.just(emptyList())
        }
    }

    private fun getBravebexResources(source: BravebexSourceModel): Single<List<ResourceModel>> {
        // fromCallable defers the blocking load until subscription; only the second element of the
        // returned pair is used.
        return Single.fromCallable {
            PulseApiHandler.loadBravebexSource(
                accessTokenHolder.getBraveBexAccessToken(),
                source,
                networkConfig,
                fetcher
            ).second
        }
    }

    fun postMyReaction(id: String, reaction: String): Completable {
        // ignoreElement drops the response body and keeps only completion or error.
        return braveBexApi.postMyReaction(id, MyReactionPostData(reaction)).ignoreElement()
    }

    fun deleteMyReaction(id: String): Completable {
        return braveBexApi.deleteMyReaction(id)
    }

    fun postResourceTag(id: String, tagId: String): Completable {
        return braveBexApi.postResourceTag(id, tagId).ignoreElement()
    }

    fun deleteResourceTag(id: String, tagId: String): Completable {
        return braveBexApi.deleteResourceTag(id, tagId)
    }

    private fun List<CrawlerResourceModel>.toResourceModels(model: SourceModel): List<ResourceModel> {
        // Only the first URL of an item is used; an item with none gets an empty url, and its id
        // is generated from that.
        return map { item ->
            val url = item.urls.getFirstUrl() ?: ""

            ResourceModel(
                UrlUtil.generateResourceIdByLink(url),
                item.title,
                1
            ).apply {
                description = item.description
                icon = item.icon
                this.url = url
                // Every crawler item gets the single meta tag "text". The provider field links the
                // model back to the source it came from.
                metaTags = listOf("text")
                provider = model
            }
        }
    }

    private val crawlerInteractor get() = crawlerInteractorLazy.value

    companion object {
        private const val TAG = "ResourcesRemoteDataSource"
    }
}
