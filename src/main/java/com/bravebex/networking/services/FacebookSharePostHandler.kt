/*
 * Posts a message and link to the user's Facebook feed through the Graph API when a
 * PostUploadEvent arrives, and reports the outcome as a PostUploadResultEvent carrying the same
 * requestId. The Facebook security context comes from an AuthenticatedEvent and is kept in a field
 * that the upload work reads later on the executor. An upload that arrives before such
 * authentication, or whose context has no token, is dropped without any result event.
 */
package com.bravebex.networking.services

import android.net.Uri

import com.bravebex.infrastructure.FdLog
import com.bravebex.infrastructure.events.IEventBus
import com.bravebex.infrastructure.network.FetchRequest
import com.bravebex.infrastructure.network.IFetcher
import com.bravebex.infrastructure.network.successWithResponseStatus
import com.bravebex.networking.events.AuthenticatedEvent
import com.bravebex.networking.services.events.PostUploadEvent
import com.bravebex.networking.services.events.PostUploadResultEvent
import com.bravebex.networking.services.network.AsyncThreadHandler
import com.bravebex.networking.services.network.IHostedHandler

import java.util.concurrent.ExecutorService

class FacebookSharePostHandler(threadExecutor : ExecutorService,
                               private val eventBus : IEventBus,
                               private val fetcher : IFetcher) : AsyncThreadHandler(threadExecutor), IHostedHandler {

    /**
     * Null until an AuthenticatedEvent with a FacebookSecurityContext arrives; a later
     * AuthenticatedEvent without one sets it back to null.
     */
    private var securityContext: FacebookSecurityContext? = null

    override fun requireRegisterSticky(): Boolean {
        return false
    }

    fun onEvent(authenticatedEvent: AuthenticatedEvent) {
        FdLog.d("set security context for upload service")
        this.securityContext = findSecurityContext(authenticatedEvent)
    }

    private fun findSecurityContext(authenticatedEvent: AuthenticatedEvent): FacebookSecurityContext? {
        // Matches the exact class, so a subclass of FacebookSecurityContext is not picked; returns
        // null when the list is null or has no match.
        return authenticatedEvent.securityContexts?.firstOrNull{sc -> sc.javaClass == FacebookSecurityContext::class.java} as? FacebookSecurityContext
    }

    fun onEvent(uploadEvent: PostUploadEvent) {
        executeOnThread(Runnable {
            // Copied into a local so the null check and the token read use one value even if the
            // field is replaced meanwhile.
            val securityCtx = securityContext
            if (securityCtx == null) {
                return@Runnable
            }

            val token: String? = securityCtx.facebookToken?.token
            if (token == null) {
                return@Runnable
            }

            var builder: Uri.Builder = Uri.parse(ConstantsNetworkConfiguration.facebookGraphUrl).buildUpon()
            val url: String
            // Builds a URL such as <graph url>/v2.9/me/feed?access_token=...&message=...&link=...,
            // with Uri.Builder percent-encoding each query value.
            builder = builder.appendPath("v2.9")
                    .appendPath("me")
                    .appendPath("feed")
                    .appendQueryParameter("access_token", token)
                    .appendQueryParameter("message", uploadEvent.message)
                    .appendQueryParameter("link", uploadEvent.link)
            try {
                url = builder.build().toString()
                val request = FetchRequest("POST", url, null, null)
                val fetchResponse = fetcher.fetch(request)
                eventBus.post(PostUploadResultEvent(uploadEvent.requestId, fetchResponse.successWithResponseStatus()))
            } catch (e: Exception) {
                FdLog.e(e.message)
                eventBus.post(PostUploadResultEvent(uploadEvent.requestId, false))
            }
        })
    }
}
