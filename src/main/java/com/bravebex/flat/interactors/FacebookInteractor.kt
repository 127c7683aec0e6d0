/*
 * Shares a resource to Facebook by posting a PostUploadEvent, then reports the outcome to
 * shareListener when the result event with the same request ID arrives. Requests for Facebook
 * security scopes are handed straight to ProfileInteractor.
 */
package com.bravebex.flat.interactors

import com.bravebex.auth.interactors.ProfileInteractor
import com.bravebex.infrastructure.events.IEventBus
import com.bravebex.interactors.base.EventBusInteractor
import com.bravebex.models.FacebookSecurityScopesModel
import com.bravebex.networking.data.NetworkingConstants
import com.bravebex.networking.pulse.services.data.ResourceModel
import com.bravebex.networking.services.events.PostUploadEvent
import com.bravebex.networking.services.events.PostUploadResultEvent
import javax.inject.Inject

class FacebookInteractor
@Inject
constructor(
            eventBus: IEventBus,
            private val profileInteractor: ProfileInteractor
) : EventBusInteractor(eventBus) {
    // ID of the latest upload; only results carrying it reach shareListener, so results for an
    // earlier post are ignored once a new one starts.
    private var requestId: Int = 0
    var shareListener: ShareListener? = null

    interface ShareListener {
        fun onSuccess()

        fun onFail()
    }

    fun postByFacebook(item: ResourceModel, url: String, message: String) {
        // IDs come from the shared NetworkingConstants counter, so each post gets a new value.
        requestId = NetworkingConstants.nextId.incrementAndGet()
        eventBus.post(PostUploadEvent(requestId, message, url, item.icon, item.title))
    }

    fun requestFacebookScopes(callback: (FacebookSecurityScopesModel) -> Unit) {
        profileInteractor.requestSecurityFacebookScope { callback(it) }
    }

    fun onEventMainThread(event: PostUploadResultEvent) {
        if (event.requestId == requestId) {
            if (event.success) {
                shareListener?.onSuccess()
            } else {
                shareListener?.onFail()
            }
        }
    }
}
