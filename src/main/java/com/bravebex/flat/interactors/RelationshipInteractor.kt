/*
 * Sends profile, follow and top-friend requests as SocialRequestEvents on the event bus and
 * matches the result events back by the request id drawn from NetworkingConstants.nextId. Only one
 * profile request is outstanding at a time, tracked in pendingProfileRequestId, while follow and
 * top-friend requests are keyed by id in pendingRequests, one per ProfileItem instance. A
 * successful relationship result is re-posted as a ProfileRelationshipResultEvent, whose handler
 * then calls relationshipListener.onSuccess, while failures call onFail directly. Both listeners
 * are set by the caller and are skipped while null.
 */
package com.bravebex.flat.interactors

import android.util.SparseArray

import com.bravebex.auth.listeners.IProfile
import com.bravebex.flat.events.ProfileRelationshipResultEvent
import com.bravebex.infrastructure.FdLog
import com.bravebex.infrastructure.events.IEventBus
import com.bravebex.interactors.base.EventBusInteractor
import com.bravebex.networking.data.NetworkingConstants
import com.bravebex.networking.events.SocialBaseEvent
import com.bravebex.networking.events.SocialFollowResultEvent
import com.bravebex.networking.events.SocialMarkTopFriendResultEvent
import com.bravebex.networking.events.SocialProfileEvent
import com.bravebex.networking.events.SocialRequestEvent
import com.bravebex.networking.model.ProfileItem

import javax.inject.Inject

import org.jetbrains.anko.bundleOf

class RelationshipInteractor @Inject
internal constructor(eventBus: IEventBus) : EventBusInteractor(eventBus) {

    companion object {
        /**
         * Sentinel for pendingProfileRequestId meaning no profile request is in flight.
         */
        const val EMPTY_REQUEST_ID = -1
    }

    interface IRelationship {
        fun onSuccess(requestType: Int)
        fun onFail()
    }

    private var pendingProfileRequestId = EMPTY_REQUEST_ID
    // Maps request id to the profile it concerns, so a result event can find its profile and the
    // same profile is not requested twice at once.
    private var pendingRequests = SparseArray<ProfileItem>()
    var profileListener: IProfile? = null
    var relationshipListener: IRelationship? = null

    // An empty uid is only logged. A call made while another profile request is pending is dropped
    // silently, so the first uid wins until its loaded or failed result clears the id.
    fun requestProfile(profileUid: String) {
        if (profileUid.isEmpty()) {
            FdLog.e("profileUid in requestProfile is empty")
        } else {
            if (pendingProfileRequestId == EMPTY_REQUEST_ID) {
                // The result handler compares SocialProfileEvent.requestIdentity against this id.
                pendingProfileRequestId = NetworkingConstants.nextId.incrementAndGet()
                eventBus.post(
                        SocialRequestEvent(
                                SocialRequestEvent.REQUEST_PROFILE,
                                pendingProfileRequestId,
                                bundleOf(
                                        Pair("userId", profileUid),
                                        Pair("requestId", pendingProfileRequestId)
                                )
                        )
                )
            }
        }
    }

    fun requestFollow(profile: ProfileItem) {
        // SparseArray.indexOfValue compares with ==, so only the same ProfileItem instance blocks
        // a repeat; an equal copy would be sent again.
        if (pendingRequests.indexOfValue(profile) < 0) {
            val requestId = NetworkingConstants.nextId.incrementAndGet()
            pendingRequests.put(requestId, profile)
            eventBus.post(
                    SocialRequestEvent(
                            SocialRequestEvent.REQUEST_FOLLOW,
                            requestId,
                            bundleOf(
                                    Pair("userId", profile.uid)
                            )
                    )
            )
        }
    }

    // Example: a profile with isTopFriend true sends REQUEST_REMOVE_TOP_FRIEND. This method does
    // not change isTopFriend, and a profile with a pending follow request cannot switch until that
    // request is removed.
    fun switchTopFriendState(profile: ProfileItem) {
        if (pendingRequests.indexOfValue(profile) < 0) {
            val requestId = NetworkingConstants.nextId.incrementAndGet()
            pendingRequests.put(
                    requestId,
                    profile
            )
            eventBus.post(
                    SocialRequestEvent(
                            // request type depends on the current top-friend state
                            if (profile.isTopFriend)
                                SocialRequestEvent.REQUEST_REMOVE_TOP_FRIEND
                            else
                                SocialRequestEvent.REQUEST_ADD_TOP_FRIEND,
                            requestId,
                            bundleOf(
                                    Pair("userId", profile.uid)
                            )
                    )
            )
        }
    }

    fun onEventMainThread(event: SocialProfileEvent) {
        // Results for other ids are ignored. Statuses other than loaded and failed keep the id
        // pending, so later requestProfile calls stay blocked.
        if (event.requestIdentity == pendingProfileRequestId) {
            // status 1: loaded, 2: failed
            when (event.status) {
                SocialBaseEvent.STATUS_LOADED -> {
                    profileListener?.onLoad(event.profile)
                    pendingProfileRequestId = EMPTY_REQUEST_ID
                }
                SocialBaseEvent.STATUS_FAILED -> {
                    profileListener?.onFailed()
                    pendingProfileRequestId = EMPTY_REQUEST_ID
                }
                else -> {
                }
            }
        }
    }

    fun onEventMainThread(event: SocialFollowResultEvent) {
        // An entry leaves pendingRequests only on loaded with a non-null uid, or on failed or not
        // authorized; any other status keeps it pending and blocks new requests for that profile.
        if (pendingRequests.indexOfKey(event.requestIdentity) >= 0) {
            val item = pendingRequests.get(event.requestIdentity)
            when (event.status) {
                SocialBaseEvent.STATUS_LOADED -> {
                    // With a null uid nothing is posted and the entry stays in pendingRequests.
                    item.uid?.let {
                        eventBus.post(
                                ProfileRelationshipResultEvent(
                                        it,
                                        event.requestType
                                )
                        )
                        pendingRequests.remove(event.requestIdentity)
                    }
                }
                SocialBaseEvent.STATUS_FAILED, SocialBaseEvent.STATUS_NOT_AUTHORIZED -> {
                    // onFail carries no request type or profile, so the listener cannot tell which
                    // request failed.
                    relationshipListener?.onFail()
                    pendingRequests.remove(event.requestIdentity)
                }
            }
        }
    }

    // Same flow as the follow result handler, applied to top-friend results.
    fun onEventMainThread(event: SocialMarkTopFriendResultEvent) {
        if (pendingRequests.indexOfKey(event.requestIdentity) >= 0) {
            val item = pendingRequests.get(event.requestIdentity)
            when (event.status) {
                SocialBaseEvent.STATUS_LOADED -> {
                    item.uid?.let {
                        eventBus.post(
                                ProfileRelationshipResultEvent(
                                        it,
                                        event.requestType
                                )
                        )
                        pendingRequests.remove(event.requestIdentity)
                    }
                }
                SocialBaseEvent.STATUS_FAILED, SocialBaseEvent.STATUS_NOT_AUTHORIZED -> {
                    relationshipListener?.onFail()
                    pendingRequests.remove(event.requestIdentity)
                }
            }
        }
    }


    // Checks neither pendingRequests nor the uid, and passes only the request type on to the
    // listener.
    fun onEventMainThread(event: ProfileRelationshipResultEvent) {
        relationshipListener?.onSuccess(event.requestType)
    }

}
