/*
 * Hosts a fixed set of network and account handlers in one service and gives them two thread
 * pools. It also gives them a shared fetcher that adds client headers to requests. The handler
 * list is built lazily on first access to handlers. Creating the service posts a sticky
 * initialization event, and destroying it shuts down both pools.
 */
package com.bravebex.flat.services

import com.bravebex.authentication.facebook.handlers.FacebookLoginHandler
import com.bravebex.flat.configs.DeckTitleResolver
import com.bravebex.flat.events.SocialServiceInitializedEvent
import com.bravebex.flat.handlers.RegistrationDeviceHandler
import com.bravebex.fulldiveauth.handlers.BravebexAuthHandler
import com.bravebex.infrastructure.EventBusWrapper
import com.bravebex.infrastructure.FdLog
import com.bravebex.infrastructure.concurrent.PriorityThreadPoolExecutor
import com.bravebex.infrastructure.network.FetchRequest
import com.bravebex.infrastructure.network.FetchResponse
import com.bravebex.infrastructure.network.IFetcher
import com.bravebex.networking.data.NetworkingConstants
import com.bravebex.networking.pulse.components.rss.RssUtils
import com.bravebex.networking.pulse.services.InboxApiHandler
import com.bravebex.networking.pulse.services.PulseApiHandler
import com.bravebex.networking.pulse.services.ReadabilityHandler
import com.bravebex.networking.pulse.services.RssHandler
import com.bravebex.networking.security.AuthenticationApiHandler
import com.bravebex.networking.services.BookmarksApiHandler
import com.bravebex.networking.services.ConstantsNetworkConfiguration
import com.bravebex.networking.services.FacebookSharePostHandler
import com.bravebex.networking.services.HostService
import com.bravebex.networking.services.NoCertificateCheckFetcher
import com.bravebex.networking.services.RecommendationApiHandler
import com.bravebex.networking.services.SocialApiHandler
import com.bravebex.networking.services.TwitterApiHandler
import com.bravebex.networking.services.network.IHostedHandler
import de.greenrobot.event.EventBus
import `in`.bravebex.launcher.utils.newLimitedCachedThreadPool
import `in`.bravebex.launcher.utils.newPriorityLimitedCachedThreadPool
import `in`.bravebex.services.FirebaseAuthService
import `in`.bravebex.services.PhoneContactsService
import java.util.concurrent.ThreadPoolExecutor

class SocialServiceEvry(private val eventBusImpl: EventBus = EventBus.getDefault()):
    HostService(EventBusWrapper(eventBusImpl)) {
    /**
     * General pool used by most handlers. Only RssHandler receives the priority pool below.
     */
    private val executor: ThreadPoolExecutor = newLimitedCachedThreadPool()
    private val priorityExecutor: PriorityThreadPoolExecutor = newPriorityLimitedCachedThreadPool()

    /**
     * The lazy block runs on the first read of handlers, so applicationContext and this are used
     * only then, not during construction.
     */
    private val hostedHandlers: List<IHostedHandler> by lazy {
        val config = ConstantsNetworkConfiguration
        // Adds the client version, platform and language headers when a client config is known
        val fetcher = object: IFetcher {
            override fun fetch(request: FetchRequest): FetchResponse {
                val clientConfig = NetworkingConstants.clientConfig
                // With no client config, the request goes out unchanged through the fallback at
                // the end of fetch.
                if (clientConfig != null) {
                    var newRequest: FetchRequest
                    NoCertificateCheckFetcher.instance.fetch(request.let {
                        // If the headers are already a HashMap, the three headers are written into
                        // it in place, which also changes the caller's request object.
                        if (it.headers is HashMap) {
                            FdLog.d(HostService.TAG, "Bravebex headers was added to mutable map")
                            with(it.headers as HashMap) {
                                this["X-Client-Version"] = clientConfig.version
                                this["X-Client-Platform"] = clientConfig.platform
                                this["X-Client-Language"] = clientConfig.lang
                            }
                            newRequest = it
                        } else {
                            FdLog.d(HostService.TAG, "Bravebex headers was added to new request")
                            // Otherwise a new request is built with a copy of the original headers
                            // plus the three client headers; the original is left untouched.
                            newRequest = FetchRequest(it.verb, it.url, it.body, HashMap<String, String>().apply {
                                it.headers?.let { headers -> putAll(headers) }
                                this["X-Client-Version"] = clientConfig.version
                                this["X-Client-Platform"] = clientConfig.platform
                                this["X-Client-Language"] = clientConfig.lang
                            })
                        }
                        newRequest
                    }).apply { if (this != null) return this }
                }

                return NoCertificateCheckFetcher.instance.fetch(request)
            }

        }
        // Most handlers get the header-adding fetcher. Handlers given the raw eventBusImpl receive
        // the EventBus itself rather than the inherited eventBus. FacebookSharePostHandler gets
        // NoCertificateCheckFetcher.instance directly, so its requests carry no client headers.
        listOf<IHostedHandler>(
            PhoneContactsService(this, executor, eventBusImpl),
            AuthenticationApiHandler(executor, eventBus, this, config, fetcher),
            BookmarksApiHandler(executor, eventBus, config, fetcher),
            SocialApiHandler(executor, eventBus, config, fetcher),
            RecommendationApiHandler(executor, eventBus, config, fetcher),
            TwitterApiHandler(executor, eventBus, this),
            RegistrationDeviceHandler(this, eventBusImpl),
            FirebaseAuthService(executor, eventBusImpl),
            RssHandler(priorityExecutor, eventBus, RssUtils(fetcher)),
            ReadabilityHandler(executor, eventBus, config, fetcher),
            InboxApiHandler(executor, config, fetcher),
            PulseApiHandler(executor, eventBus, DeckTitleResolver(applicationContext), config, fetcher),
            FacebookLoginHandler(eventBus, config, fetcher, executor),
            BravebexAuthHandler(executor, eventBus, config, fetcher),
            FacebookSharePostHandler(executor, eventBus, NoCertificateCheckFetcher.instance)
        )
    }

    override fun onCreate() {
        super.onCreate()
        // The event is sticky, so subscribers that register after the service is created still
        // receive it.
        EventBus.getDefault().postSticky(SocialServiceInitializedEvent())
    }

    override fun onDestroy() {
        // The pools are shut down before super.onDestroy(). No new tasks are accepted after this,
        // and queued tasks may still finish.
        executor.shutdown()
        priorityExecutor.shutdown()
        super.onDestroy()
    }

    override val handlers: List<IHostedHandler> get() = hostedHandlers
}
