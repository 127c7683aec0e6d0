/*
 * Pages user search results for a query through social request events, and serves as an
 * IPageLoader for a pagination holder. requestRemoteItemsByPage keeps the listener and, when the
 * query is not empty, posts a request tagged with a fresh id held in pendingRequestId.
 * onEventMainThread accepts only the SocialFriendsEvent with that id, saves the profiles through
 * ProfilesRepository and passes them on wrapped as SearchItemWrapper. Lookups by id read from the
 * local repository, while remote lookups by id always return an empty list.
 */
package com.bravebex.flat.interactors

import com.bravebex.flat.components.SearchItemWrapper
import com.bravebex.flat.repositories.ProfilesRepository
import com.bravebex.infrastructure.events.IEventBus
import com.bravebex.interactors.base.EventBusInteractor
import com.bravebex.networking.data.NetworkingConstants
import com.bravebex.networking.events.SocialBaseEvent
import com.bravebex.networking.events.SocialFriendsEvent
import com.bravebex.networking.events.SocialRequestEvent
import com.bravebex.networking.model.ProfileItem
import com.bravebex.tools.PaginationItemsHolder.IPageLoader
import com.bravebex.tools.PaginationItemsHolder.PageResponseListener
import javax.inject.Inject
import org.jetbrains.anko.bundleOf

class SearchPeopleInteractor @Inject constructor(
    eventBus: IEventBus,
    private val profilesRepository: ProfilesRepository
): EventBusInteractor(eventBus), IPageLoader<SearchItemWrapper> {

    var query = ""

    /**
     * 0 means no request is in flight; real ids come from the shared NetworkingConstants counter.
     */
    private var pendingRequestId = 0
    private var pageListener: PageResponseListener<in SearchItemWrapper>? = null


    override fun requestRemoteItemsByPage(page: Int, listener: PageResponseListener<in SearchItemWrapper>) {
        pageListener = listener
        if(query.isNotEmpty()) {
            // A new id replaces any earlier one, so a late response to an older query fails the id
            // check and is ignored.
            pendingRequestId = (NetworkingConstants.nextId.incrementAndGet())
            eventBus.post(SocialRequestEvent(SocialRequestEvent.REQUEST_AVAILABLE_USERS, pendingRequestId, bundleOf(
                "requestId" to pendingRequestId,
                "page" to page,
                "per_page" to 20,
                "query" to query,
                "fields" to "_id,username,avatar,isFollower,isFollowed,isTopFriend,reactions,connectionCount,achievements",
                "sort" to "-connectionCount"
            )))
        } else {
            // With an empty query nothing is posted, and the listener gets an empty page with
            // total 0 straight away.
            pendingRequestId = 0
            listener.onLoaded(emptyList(), page, 0)
        }
    }

    override fun resetRequestsRemoteItemsByPage() {
        // After a reset, a matching response still saves profiles and clears pendingRequestId, but
        // it reaches no listener.
        pageListener = null
    }

    override fun requestLocalItemsByIds(ids: List<String>, callback: (List<SearchItemWrapper>) -> Unit) {
        profilesRepository.readProfiles(ids, {
            callback(toSearchItems(it))
        })
    }

    override fun requestRemoteItemsByIds(ids: List<String>, callback: (List<SearchItemWrapper>) -> Unit) {
        callback(emptyList())
    }

    fun onEventMainThread(event: SocialFriendsEvent) {
        if (event.requestIdentity == pendingRequestId) {
            when (event.status) {
                SocialBaseEvent.STATUS_LOADED -> {
                    profilesRepository.createOrUpdateProfileList(event.friends)
                    // The page number is read from the event's bundle rather than kept locally.
                    pageListener?.onLoaded(
                        toSearchItems(event.friends),
                        event.bundle.getInt("page"),
                        event.total
                    )
                    pendingRequestId = 0
                }
                SocialBaseEvent.STATUS_FAILED -> {
                    pageListener?.onFailed()
                    pendingRequestId = 0
                }
            }
        }
    }

    private fun toSearchItems(list: List<ProfileItem>): List<SearchItemWrapper> = list
        .map { SearchItemWrapper().apply { profile = it } }
}
