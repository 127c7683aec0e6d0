/*
 * Pages through one kind of user connection list (buddies, following, followers, or available
 * users as the fallback) over the event bus. It keeps every loaded profile in items and the subset
 * matching the search query in filteredItems, and sends the view row-level changes. Page requests
 * go out as a SocialRequestEvent tagged with a fresh requestId, and a SocialFriendsEvent is
 * applied only when its requestIdentity matches that id. Follow, unfollow and top-friend results
 * are reposted as ProfileRelationshipResultEvent. applyRelationshipChange then updates, moves or
 * removes the row and mirrors the change locally through userInteractor. Paging state, items and
 * query survive through the instance Bundle.
 */
package com.bravebex.flat.presenters

import android.os.Bundle

import com.bravebex.evry.model.data.local.entity.User
import com.bravebex.evry.model.interactors.UserInteractor
import com.bravebex.evry.presentation.search.SearchFragment
import com.bravebex.evry.presentation.search.SearchFragmentAdapter
import com.bravebex.flat.MainApp
import com.bravebex.flat.events.ProfileRelationshipResultEvent
import com.bravebex.flat.fragments.ProfileFragment
import com.bravebex.flat.fragments.UserConnectionListFragment
import com.bravebex.flat.views.UserConnectionListView
import com.bravebex.infrastructure.FdLog
import com.bravebex.main.BaseMvpPresenter
import com.bravebex.networking.data.NetworkingConstants
import com.bravebex.networking.events.SocialBaseEvent
import com.bravebex.networking.events.SocialFollowResultEvent
import com.bravebex.networking.events.SocialFriendsEvent
import com.bravebex.networking.events.SocialMarkTopFriendResultEvent
import com.bravebex.networking.events.SocialRequestEvent
import com.bravebex.networking.model.ProfileItem

import io.reactivex.disposables.CompositeDisposable

import java.util.ArrayList
import java.util.LinkedList
import java.util.regex.Pattern

import javax.inject.Inject

import ru.terrakok.cicerone.Router

class UserConnectionListPresenter : BaseMvpPresenter<UserConnectionListView>() {
    companion object {
        const val TAG = "UserConnectionListPresenter"
    }

    @Inject
    lateinit var userInteractor: UserInteractor

    @Inject
    lateinit var router: Router

    /**
     * Each run of non-word characters in the query becomes ".*" before compiling. For example,
     * "john doe" becomes "john.*doe", which matches a username containing "john" followed later by
     * "doe", ignoring case.
     */
    private val nonWordPattern: Pattern = Pattern.compile("\\W+")

    /**
     * Holds every loaded profile in page order, except where moveTopFriend has repositioned a row.
     */
    var items: MutableList<ProfileItem> = LinkedList()
    /**
     * The view's setItems, addItems, removeItem, updateItem and moveItem calls all use indexes
     * into this list, not into items.
     */
    var filteredItems: MutableList<ProfileItem> = LinkedList()
    var connectionsType: Int = 0
    /**
     * This is the page last requested, while lastLoadedPage is the last page that loaded.
     * requestMoreItems only advances while the two are equal, and a failure or onStop rolls
     * pageIndex back to lastLoadedPage.
     */
    var pageIndex = 1
    var lastLoadedPage = 0
    var count = 50
    /**
     * Stays -1 until a loaded response supplies the server total.
     */
    var total = -1
    /**
     * 0 means no page request is outstanding; otherwise it holds the id the matching
     * SocialFriendsEvent must carry.
     */
    var requestId: Int = 0

    private val disposables = CompositeDisposable()

    /**
     * Reacts only to a real change. A non-empty query shows search results with the empty-search
     * message, and an empty query shows the full list with the empty-list message.
     * onViewStateRestored also assigns through this setter.
     */
    var query: String = ""
        set(value) {
            if (value != field) {
                field = value
                if (value.isNotEmpty()) {
                    updateSearchResults()
                } else {
                    updateItemsView()
                }
            }
        }

    override fun onStart() {
        super.onStart()
        // A reload happens only with no active query, so a restored search keeps its restored
        // items. Injection runs afterwards, but requestConnections uses neither userInteractor nor
        // router.
        if (query.isEmpty()) {
            clearAndRequest()
        }

        (context?.applicationContext as MainApp)
            .injector
            .injectMembers(this)
    }

    override fun onStop() {
        // Clearing the id makes any response still in flight fail the id check in
        // onEventMainThread, so it is dropped. Rolling back lets the dropped page be requested again.
        if (requestId != 0) {
            pageIndex = lastLoadedPage
        }
        requestId = 0
        super.onStop()
    }

    override fun onDestroy() {
        disposables.dispose()
        super.onDestroy()
    }

    /**
     * Setting requestId to 0 makes any response still pending fail the id check. filteredItems is
     * not cleared here; it is rebuilt when page 1 arrives, because items is then the same size as
     * that page.
     */
    fun clearAndRequest() {
        pageIndex = 1
        lastLoadedPage = 0
        total = -1
        requestId = 0
        items.clear()
        requestConnections()
    }

    private fun requestConnections() {
        view?.showLoading()
        // Takes a new id from the shared counter so that only the response to this request is
        // accepted.
        requestId = NetworkingConstants.nextId.incrementAndGet()

        val bundle = Bundle()
        bundle.putInt("page", pageIndex)
        bundle.putInt("per_page", count)
        bundle.putString("fields", "_id,username,avatar,isTopFriend,achievements")

        val requestType = when (connectionsType) {
            UserConnectionListFragment.CONNECTIONS_TYPE_BUDDIES -> SocialRequestEvent.REQUEST_BUDDIES
            UserConnectionListFragment.CONNECTIONS_TYPE_FOLLOWING -> SocialRequestEvent.REQUEST_FOLLOWING_USERS
            UserConnectionListFragment.CONNECTIONS_TYPE_FOLLOWERS -> SocialRequestEvent.REQUEST_FOLLOWERS
            else -> SocialRequestEvent.REQUEST_AVAILABLE_USERS
        }
        eventBus.post(SocialRequestEvent(requestType, requestId, bundle))
    }

    /**
     * Proceeds only when nothing is pending and the last request succeeded. After page 2 loads,
     * both values are 2, so page 3 is requested. While page 3 is pending, requestId is non-zero,
     * so repeated scroll calls do nothing. Initially pageIndex is 1 and lastLoadedPage is 0, so
     * nothing happens until page 1 arrives.
     */
    fun requestMoreItems() {
        if (requestId <= 0 && pageIndex  == lastLoadedPage) {
            pageIndex = lastLoadedPage + 1
            requestConnections()
        }
    }

    fun onEventMainThread (event: SocialFriendsEvent) {
        FdLog.d(TAG, "SocialFriendsEvent: requestIdentity: "+ event.requestIdentity + " requestId: "+ requestId + "  status: "+ event.status)
        try {
            if (event.requestIdentity == requestId) {
                when (event.status) {
                    SocialBaseEvent.STATUS_LOADED -> {
                        val friends = event.friends
                        if (friends != null) {
                            total = event.total
                            items.addAll(friends)
                            // Equal sizes mean items was empty before this page, so the whole
                            // filtered list is rebuilt. For example, an empty first page gives 0
                            // == 0 and shows the empty list. Later pages are filtered and appended
                            // on their own.
                            if (items.size == friends.size) {
                                updateItemsView()
                            } else {
                                appendFilteredItems(friends.size)
                            }
                        }

                        // Reads the page number echoed in the response bundle, falling back to
                        // pageIndex.
                        lastLoadedPage = event.bundle.getInt("page", pageIndex)
                        requestId = 0
                    }
                    SocialBaseEvent.STATUS_FAILED -> {
                        view?.showError()
                        // Rolling back lets the next requestMoreItems call retry the same page.
                        pageIndex = lastLoadedPage
                        requestId = 0
                    }
                }
            }
        } catch (e: Exception) {
            FdLog.e(TAG, e)
        }
    }

    /**
     * Successful top-friend changes are reposted as ProfileRelationshipResultEvent so they reach
     * applyRelationshipChange through the onEventMainThread handler.
     */
    fun onEvent(event: SocialMarkTopFriendResultEvent) {
        if (event.status == SocialBaseEvent.STATUS_LOADED) {
            val userId = event.bundle.getString("userId")
            if (userId  != null) {
                eventBus.post(
                    ProfileRelationshipResultEvent(
                        userId,
                        event.requestType
                    )
                )
            }
        }
    }

    fun onEvent(event: SocialFollowResultEvent) {
        if (event.status == SocialBaseEvent.STATUS_LOADED) {
            val userId = event.bundle.getString("userId")
            if (userId  != null) {
                eventBus.post(
                    ProfileRelationshipResultEvent(userId, event.requestType)
                )
            }
        }
    }

    fun onEventMainThread(event: ProfileRelationshipResultEvent) {
        applyRelationshipChange(event.profileId, event.requestType)
    }

    /**
     * Looks up the profile by uid in items. Unfollowing in the buddies or following list removes
     * the row and deletes the friend locally; any other change updates the flags in place. If the
     * profile is not loaded, only a follow outside the followers list has an effect: it reloads
     * from page 1 so the new entry appears.
     */
    fun applyRelationshipChange(profileId: String, requestType: Int) {
        val position = items.indexOfFirst {
            it.uid == profileId
        }
        if (position >= 0) {
            if (requestType == SocialRequestEvent.REQUEST_UNFOLLOW
                    && (connectionsType == UserConnectionListFragment.CONNECTIONS_TYPE_BUDDIES
                            || connectionsType == UserConnectionListFragment.CONNECTIONS_TYPE_FOLLOWING)) {
                removeItemAt(position)

                val disposable = userInteractor.deleteFriend(profileId)
                    .subscribe(
                        {
                            FdLog.d(TAG, "unfollow user $profileId success")
                        },
                        {
                            FdLog.e(TAG, it)
                        }
                    )
                disposables.add(disposable)
            } else {
                val profileItem = items[position]
                // isFollowing becomes false on unfollow, true on follow, and is otherwise
                // unchanged. isTopFriend becomes false on remove-top-friend or unfollow, true on
                // add-top-friend, and is otherwise unchanged.
                profileItem.isFollowing =
                    requestType != SocialRequestEvent.REQUEST_UNFOLLOW
                            && (requestType == SocialRequestEvent.REQUEST_FOLLOW || profileItem.isFollowing)
                profileItem.isTopFriend =
                    requestType != SocialRequestEvent.REQUEST_REMOVE_TOP_FRIEND
                            && requestType != SocialRequestEvent.REQUEST_UNFOLLOW
                            && (requestType == SocialRequestEvent.REQUEST_ADD_TOP_FRIEND || profileItem.isTopFriend)

                // The row is redrawn at its current filtered position before moveTopFriend moves
                // it.
                updateFilteredItem(position)
                if (requestType == SocialRequestEvent.REQUEST_ADD_TOP_FRIEND
                        || requestType == SocialRequestEvent.REQUEST_REMOVE_TOP_FRIEND) {
                    moveTopFriend(position)
                }

                // Any change that leaves the profile followed, including top-friend toggles,
                // writes it locally as a User built from the uid, the username and the achievement
                // keys.
                if (profileItem.isFollowing) {
                    val user = User(profileItem.uid, profileItem.username, ArrayList(profileItem.achievements.keys.toList()))

                    val disposable = userInteractor.followUserLocally(user)
                        .subscribe(
                            {
                                FdLog.d(TAG, "follow user ${user.id} success")
                            },
                            {
                                FdLog.e(TAG, it)
                            }
                        )

                    disposables.add(disposable)
                }
            }
        } else if (requestType == SocialRequestEvent.REQUEST_FOLLOW
                && connectionsType != UserConnectionListFragment.CONNECTIONS_TYPE_FOLLOWERS) {
            clearAndRequest()
        }
    }

    /**
     * A null profile does nothing. On server success, the unfollow is applied directly rather than
     * through the event bus. The subscription is disposed with the presenter in onDestroy.
     */
    fun unfollowCurrentUser(profile: ProfileItem?){
        profile?.let {
            val disposable = userInteractor.unfollowUser(profile.uid)
                .subscribe(
                    {
                        view?.showSuccessUnfollowMessage()
                        applyRelationshipChange(profile.uid, SocialRequestEvent.REQUEST_UNFOLLOW)
                    },
                    {
                        view?.showErrorUnfollowMessage()
                    }
                )
            disposables.add(disposable)
        }
    }

    /**
     * The empty-list message depends on items, not on filteredItems. If rows are loaded but none
     * match the query, setItems receives an empty list.
     */
    private fun updateItemsView() {
        filterItems()
        if (items.isEmpty()) {
            showEmptyList()
        } else {
            view?.setItems(filteredItems, filteredItems.size)
        }
    }

    /**
     * Unlike updateItemsView, this shows the empty-search message whenever nothing matches the
     * query.
     */
    private fun updateSearchResults() {
        filterItems()
        if (filteredItems.isEmpty()) {
            view?.showEmptySearchResult(connectionsType)
        } else {
            view?.setItems(filteredItems, filteredItems.size)
        }
    }

    private fun showEmptyList() {
        view?.showEmptyList(connectionsType)
    }

    /**
     * The filtered index must be found by uid before the item leaves items. If the item was hidden
     * by the query, the view is not touched.
     */
    private fun removeItemAt(position: Int) {
        val itemToRemove = items[position]
        val filteredPosition = filteredItems.indexOfFirst {
            it.uid == itemToRemove.uid
        }

        items.removeAt(position)
        if (filteredPosition >= 0) {
            filteredItems.removeAt(filteredPosition)
            view?.removeItem(filteredPosition)
            if (filteredItems.isEmpty()) {
                showEmptyList()
            }
        }
    }

    private fun updateFilteredItem(position: Int) {
        val itemToUpdate = items[position]
        val filteredPosition = filteredItems.indexOfFirst {
            it.uid == itemToUpdate.uid
        }
        if (filteredPosition >= 0) {
            // Puts the entry from items into the matching filtered slot and redraws only that row.
            filteredItems[filteredPosition] = items[position]
            view?.updateItem(filteredPosition)
        }
    }

    /**
     * Filters only the last appendedItemsCount entries, which is the page just added. Earlier
     * filtered rows therefore keep their positions, and the view is told how many rows were added
     * at the end.
     */
    private fun appendFilteredItems(appendedItemsCount: Int) {
        val pattern = Pattern.compile(
            nonWordPattern.matcher(query).replaceAll(".*"),
            Pattern.CASE_INSENSITIVE
        )
        val appendedItems = items
            .takeLast(appendedItemsCount)
            .filter {
                pattern.matcher(it.username).find()
            }

        filteredItems.addAll(appendedItems)
        view?.addItems(appendedItems.size)
    }

    // Moves the item to the first position after the leading top friends
    private fun moveTopFriend(position: Int) {
        // The target is the first non-top-friend other than this item, or the end of the list if
        // there is none. With [A*,B*,C,D], marking D targets index 2; D is removed and inserted
        // there, giving [A*,B*,D*,C]. Unmarking A in [A,B*,C] targets 2, which drops to 1 after A
        // is removed, giving [B*,A,C].
        val profileItem = items[position]
        var topFriendPosition = items.indexOfFirst {
            !it.isTopFriend && it.uid != profileItem.uid
        }
        if (topFriendPosition < 0) {
            topFriendPosition = items.size
        }
        if (topFriendPosition != position) {
            items.removeAt(position)
            if (position < topFriendPosition) {
                topFriendPosition--
            }
            items.add(topFriendPosition, profileItem)
            // Repeats the same placement within filteredItems. The view is told to move the row
            // only when the item is visible and its filtered index changes.
            val filteredPosition = filteredItems.indexOfFirst {
                it.uid == profileItem.uid
            }
            var topFriendFilteredPosition = filteredItems.indexOfFirst {
                !it.isTopFriend && it.uid != profileItem.uid
            }
            if (topFriendFilteredPosition < 0) {
                topFriendFilteredPosition = filteredItems.size
            }
            if (filteredPosition >= 0 && topFriendFilteredPosition != filteredPosition) {
                filteredItems.removeAt(filteredPosition)
                if (filteredPosition < topFriendFilteredPosition) {
                    topFriendFilteredPosition--
                }
                filteredItems.add(topFriendFilteredPosition, profileItem)
                view?.moveItem(filteredPosition, topFriendFilteredPosition)
            }
        }
    }

    /**
     * Replaces filteredItems with a new list built from all of items, so filtered indexes held
     * from before the call no longer apply.
     */
    private fun filterItems() {
        val pattern = Pattern.compile(
            nonWordPattern.matcher(query).replaceAll(".*"),
            Pattern.CASE_INSENSITIVE
        )
        val filteredItems = items
            .filter {
                pattern.matcher(it.username).find()
            }

        this.filteredItems = LinkedList(filteredItems)
    }

    /**
     * The follow request carries only the user id. requestId is left alone, so paging state is
     * unaffected.
     */
    fun onFollowClick(profile: ProfileItem) {
        val bundle = Bundle()
        bundle.putString("userId", profile.uid)
        eventBus.post(SocialRequestEvent(SocialRequestEvent.REQUEST_FOLLOW, bundle))
    }

    fun onTopFriendMarkClick(profile: ProfileItem, position: Int) {
        val bundle = Bundle()
        bundle.putString("userId", profile.uid)
        // The request type is picked from the current flag: a top friend gets remove, anyone else
        // gets add.
        val requestType = if(profile.isTopFriend ) {
                SocialRequestEvent.REQUEST_REMOVE_TOP_FRIEND
            } else {
                SocialRequestEvent.REQUEST_ADD_TOP_FRIEND
            }

        eventBus.post(SocialRequestEvent(requestType, bundle))
    }

    /**
     * filteredItems is not saved. It is rebuilt on restore only when the query setter sees a
     * changed value.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putInt("currentPage", pageIndex)
        outState.putInt("lastLoadedPage", lastLoadedPage)
        outState.putInt("total", total)
        outState.putParcelableArrayList("items", ArrayList<ProfileItem>(items))
        outState.putInt("connectionsType", connectionsType)
        outState.putString("query", query)
        super.onSaveInstanceState(outState)
    }

    /**
     * items and connectionsType are restored before query, so the query setter filters the
     * restored items and can pick the right empty-search message.
     */
    override fun onViewStateRestored(savedInstanceState: Bundle) {
        super.onViewStateRestored(savedInstanceState)
        // These fallbacks match the fields' initial values.
        pageIndex = savedInstanceState.getInt("currentPage", 1)
        lastLoadedPage = savedInstanceState.getInt("lastLoadedPage", 0)
        total = savedInstanceState.getInt("total", -1)
        items = LinkedList<ProfileItem>(
            savedInstanceState
                .getParcelableArrayList<ProfileItem>("items")
                ?: ArrayList<ProfileItem>()
        )
        connectionsType = savedInstanceState.getInt("connectionsType", 0)
        query = savedInstanceState.getString("query", "")
    }

    fun showProfile(uid: String) {
        // Opens the profile screen for the given uid through the router's "PROFILE" key.
        router.navigateTo("PROFILE", ProfileFragment.createArguments(uid))
    }

    fun onBack() {
        // Returns along the router's back stack to the "MY_PROFILE" screen.
        router.backTo("MY_PROFILE")
    }

    fun onGeneralSearchClick() {
        // Opens general search on the people tab, carrying over the current query.
        val args = SearchFragment.createArguments(SearchFragmentAdapter.TAB_INDEX_PEOPLE, this.query)
        router.navigateTo("SEARCH", args)
    }
}
