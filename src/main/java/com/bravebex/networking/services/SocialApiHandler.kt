/*
 * Routes social API requests to one of nine subhandlers by the request's requestMean code. At
 * construction each subhandler declares the codes it can handle and is indexed by them. onEvent
 * looks up the code and runs that subhandler on the executor, while events with unknown codes are
 * silently ignored. All subhandlers share one bus, network configuration and fetcher, plus an auth
 * provider that reads the token and profile from this handler at call time.
 */
package com.bravebex.networking.services

import android.util.SparseArray

import com.bravebex.infrastructure.events.IEventBus
import com.bravebex.infrastructure.network.IFetcher
import com.bravebex.infrastructure.network.INetworkConfiguration
import com.bravebex.networking.events.SocialRequestEvent
import com.bravebex.networking.model.ProfileItem
import com.bravebex.networking.services.subhandlers.CommentsSubhandler
import com.bravebex.networking.services.subhandlers.DiveSubhandler
import com.bravebex.networking.services.subhandlers.FeedSubhandler
import com.bravebex.networking.services.subhandlers.FriendsSubhandler
import com.bravebex.networking.services.subhandlers.IAuthDataProvider
import com.bravebex.networking.services.subhandlers.NotificationsSubhandler
import com.bravebex.networking.services.subhandlers.ResourcesSubhandler
import com.bravebex.networking.services.subhandlers.ShareContactsSubhandler
import com.bravebex.networking.services.subhandlers.SharingSubhandler
import com.bravebex.networking.services.subhandlers.SocialSubhandler
import com.bravebex.networking.services.subhandlers.UserSubhandler

import java.util.concurrent.ExecutorService

class SocialApiHandler(threadExecutor: ExecutorService,
                       eventBus: IEventBus,
                       private val networkConfig: INetworkConfiguration,
                       private val fetcher: IFetcher) : AuthorizedApiBaseHandler(threadExecutor) {

    /**
     * Maps request code to subhandler; if two subhandlers list the same code, the one later in the
     * createSubhandlers list wins because put overwrites.
     */
    private val subhandlers = SparseArray<SocialSubhandler>()

    init {
        // The local list shadows the field. createSubhandlers runs inside init, so networkConfig
        // and fetcher must already be set, which holds because constructor properties are assigned
        // before init blocks run.
        val subhandlers = createSubhandlers(eventBus)
        for (subhandler in subhandlers) {
            val requestIdentities = subhandler.identitiesCanHandle
            for (requestIdentity in requestIdentities) {
                this.subhandlers.put(requestIdentity, subhandler)
            }
        }
    }

    fun onEvent(request: SocialRequestEvent) {
        val handler = subhandlers.get(request.requestMean)
        if (handler != null) {
            // The lookup runs on the calling thread; only the handling itself moves to the
            // executor.
            executeOnThread(Runnable { handler.handle(request) })
        }
    }

    private fun createSubhandlers(eventBus: IEventBus): List<SocialSubhandler> {

        // Reads token and profile on each call instead of copying them, so subhandlers see values
        // set after construction.
        val authDataProvider = object : IAuthDataProvider {
            override fun getToken(): String? {
                return this@SocialApiHandler.token
            }

            override fun getProvider(): ProfileItem? {
                return profile
            }
        }

        val userSubhandler = UserSubhandler(eventBus, authDataProvider, networkConfig, fetcher)
        val sharingSubhandler = SharingSubhandler(eventBus, authDataProvider, networkConfig, fetcher)
        val shareContactsSubhandler = ShareContactsSubhandler(eventBus, authDataProvider, networkConfig, fetcher)
        val resourcesSubhandler = ResourcesSubhandler(eventBus, authDataProvider, networkConfig, fetcher)
        val notificationSubhandler = NotificationsSubhandler(eventBus, authDataProvider, networkConfig, fetcher)
        val friendsSubhandler = FriendsSubhandler(eventBus, authDataProvider, networkConfig, fetcher)
        val feedSubhandler = FeedSubhandler(eventBus, authDataProvider, networkConfig, fetcher)
        val diveSubhandler = DiveSubhandler(eventBus, authDataProvider, networkConfig, fetcher)
        val commentsSubhandler = CommentsSubhandler(eventBus, authDataProvider, networkConfig, fetcher)

        // Order here decides which subhandler keeps a code listed by more than one.
        return listOf(userSubhandler, sharingSubhandler, shareContactsSubhandler, resourcesSubhandler, notificationSubhandler, friendsSubhandler, feedSubhandler, diveSubhandler, commentsSubhandler)
    }
}
