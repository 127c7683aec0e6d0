/*
 * Sends Twitter sign-in and post requests over the event bus and routes the matching
 * TwitterResponse events back to listeners. Each request is tagged with a fresh id from the shared
 * counter, and only the latest id of each kind is kept. A response whose id matches neither kept
 * id is ignored, so a second post sent before the first reply makes the first reply go unheard.
 */
package com.bravebex.flat.interactors

import com.bravebex.infrastructure.events.IEventBus
import com.bravebex.interactors.base.EventBusInteractor
import com.bravebex.networking.data.NetworkingConstants
import com.bravebex.networking.services.events.TwitterRequestEvent
import com.bravebex.networking.services.events.TwitterResponse
import javax.inject.Inject
import org.jetbrains.anko.bundleOf

class TwitterInteractor @Inject
constructor(eventBus: IEventBus) : EventBusInteractor(eventBus) {
    var shareListener: ShareListener? = null
    var authListener: ((Int) -> Unit)? = null
    private var authRequestId = 0
    private var postRequestId = 0

    fun postByTwitter(url: String, message: String) {
        postRequestId = NetworkingConstants.nextId.incrementAndGet()
        // The status text is the message, a newline, then the url: message "Look" and url "U" give
        // "Look\nU".
        eventBus.post(TwitterRequestEvent(postRequestId, TwitterRequestEvent.REQUEST_TWITTER_POST,
                bundle = bundleOf(TwitterRequestEvent.STATUS to "$message\n$url")))
    }

    fun authByTwitter() {
        authRequestId = NetworkingConstants.nextId.incrementAndGet()
        eventBus.post(TwitterRequestEvent(authRequestId, TwitterRequestEvent.REQUEST_TWITTER_ACCESS_TOKEN))
    }

    fun onEventMainThread(event: TwitterResponse) {
        if (authRequestId == event.requestIdentity) {
            // The auth listener gets the raw status code unchanged; it is not mapped to success or
            // failure here.
            authListener?.invoke(event.status)
        }

        if (postRequestId == event.requestIdentity) {
            // 1: posted, 2: posting failed, 3: authentication failed
            when (event.status) {
                // Success and posting-failure callbacks fire only when the response says it
                // answers a post request.
                1 -> if (event.requestMean === TwitterRequestEvent.REQUEST_TWITTER_POST) {
                    shareListener?.onSuccess()
                }
                2 -> if (event.requestMean === TwitterRequestEvent.REQUEST_TWITTER_POST) {
                    shareListener?.onShareFail()
                }
                // Status 3 calls onAuthFail whatever the response's request kind is.
                3 -> shareListener?.onAuthFail()
            }

        }
    }

    interface ShareListener {
        fun onSuccess()
        fun onShareFail()
        fun onAuthFail()
    }
}
