/*
 * Starts Bravebex authentication by posting a request event with the stored permanent key, then
 * acts on the matching response. On success it saves the returned key and session token and asks
 * ProfileInteractor for the profile, and on failure it notifies profileListener. requestId links
 * the two halves, so requestBravebexAuth must run before any response is handled.
 */
package com.bravebex.fulldiveauth.interactors

import com.bravebex.auth.interactors.ProfileInteractor
import com.bravebex.auth.listeners.IProfile
import com.bravebex.auth.preferences.AccessTokenHolder
import com.bravebex.fulldiveauth.events.BravebexAuthRequestEvent
import com.bravebex.fulldiveauth.events.BravebexAuthResponseEvent
import com.bravebex.fulldiveauth.preferences.BravebexAuthenticationTokenHolder
import com.bravebex.infrastructure.events.IEventBus
import com.bravebex.infrastructure.events.IResponseEvent
import com.bravebex.interactors.base.EventBusInteractor
import com.bravebex.networking.data.NetworkingConstants

import javax.inject.Inject

class BravebexAuthInteractor @Inject constructor(eventBus: IEventBus,
                                                 private val profileInteractor: ProfileInteractor,
                                                 private val accessTokenHolder: AccessTokenHolder,
                                                 private val bravebexTokenHolder: BravebexAuthenticationTokenHolder) : EventBusInteractor(eventBus) {

    var profileListener: IProfile? = null
    /**
     * Id of the most recent request, and 0 until the first call.
     */
    private var requestId : Int = 0

    fun requestBravebexAuth() {
        requestId = (NetworkingConstants.nextId.incrementAndGet())
        eventBus.post(BravebexAuthRequestEvent(requestId, bravebexTokenHolder.permanentKey))
    }

    fun logout() {
        // Clearing the key first makes the next request take the register path instead of login.
        bravebexTokenHolder.permanentKey = null
        requestBravebexAuth()
    }

    @Suppress("UNUSED")
    fun onEventMainThread(event: BravebexAuthResponseEvent) {
        // Responses to older or other requests are dropped, so only the latest call's outcome is
        // applied.
        if (event.request.requestId != requestId) return
        when (event.status) {
            IResponseEvent.SUCCESS -> {
                bravebexTokenHolder.permanentKey = event.permanentKey
                accessTokenHolder.setBraveBexAccessToken(event.sessionId)
                profileInteractor.requestProfileByServer()
            }
            IResponseEvent.TEMPORARY_ERROR -> profileListener?.onFailed()
            IResponseEvent.PERMANENT_ERROR -> profileListener?.onFailedPermanently()
        }
    }
}
