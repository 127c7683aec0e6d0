/*
 * Shows a paged list of the user's connections of one type and acts as the view for
 * UserConnectionListPresenter. The presenter drives it through setItems, the item-level notify
 * methods and the state methods (showProgress, showLoading, showError, showEmptyList,
 * showEmptySearchResult). Each state method picks which one of the list, progress bar, error view,
 * empty-list views or empty-search views is visible. User actions (row taps, scrolling near the
 * end, try again, general search, back) are forwarded to the presenter. The loading flag is shared
 * between the scroll listener and these callbacks, and page requests are only made while it is
 * false.
 */
package com.bravebex.flat.fragments

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Toast

import com.bravebex.evry.R
import com.bravebex.flat.adapters.UserConnectionsAdapter
import com.bravebex.flat.dialogs.UnfollowDialogueFragment
import com.bravebex.flat.presenters.UserConnectionListPresenter
import com.bravebex.flat.views.UserConnectionListView
import com.bravebex.main.BaseMvpFragment
import com.bravebex.main.visible
import com.bravebex.networking.model.ProfileItem

import kotlinx.android.synthetic.main.fragment_user_connection_list.*

import org.jetbrains.anko.bundleOf

class UserConnectionListFragment: BaseMvpFragment<UserConnectionListView, UserConnectionListPresenter>(), UserConnectionListView {

    companion object {
        const val ARG_KEY_CONNECTIONS_TYPE = "connections_type"

        /**
         * Values passed as connectionsType. ALL has no branch of its own in showEmptyList or
         * showEmptySearchResult and falls to their else cases.
         */
        const val CONNECTIONS_TYPE_ALL = 0
        const val CONNECTIONS_TYPE_BUDDIES = 1
        const val CONNECTIONS_TYPE_FOLLOWING = 2
        const val CONNECTIONS_TYPE_FOLLOWERS = 3

        /**
         * The type is kept in the fragment arguments rather than a field, so it is still available
         * when the framework recreates the fragment.
         */
        fun newInstance(connectionsType: Int): UserConnectionListFragment {
            val fragment = UserConnectionListFragment()
            fragment.arguments = bundleOf(ARG_KEY_CONNECTIONS_TYPE to connectionsType)
            return fragment
        }
    }

    private val adapter by lazy { UserConnectionsAdapter() }
    /**
     * Set by showLoading and cleared by hideProgress, showError and setItems. While it is true the
     * scroll listener will not ask for another page.
     */
    private var loading = false

    override fun createPresenter(): UserConnectionListPresenter {
        return UserConnectionListPresenter()
    }

    /**
     * Returning the fragment itself makes it the view the presenter calls back into.
     */
    override val baseView: UserConnectionListView get() {
        return this
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // This must run before the list is wired up so the presenter knows which connection type
        // to load. With no arguments the presenter keeps its current type. A missing key reads as
        // 0, which is CONNECTIONS_TYPE_ALL.
        arguments?.run {
            val connectionType = getInt(ARG_KEY_CONNECTIONS_TYPE)
            presenter.connectionsType = connectionType
        }

        val layoutManager = LinearLayoutManager(context)

        recyclerView.adapter = adapter
        recyclerView.layoutManager = layoutManager
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView?, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Request the next page once the list is scrolled near its end
                if (!loading && adapter.hasMore) {
                    val allItemCount = layoutManager.itemCount
                    val lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition()
                    // This fires when the last visible row is within five of the end. With 40
                    // items and row 35 visible, 40 <= 40 requests more; at row 34, 40 <= 39 does
                    // not.
                    if (allItemCount <= lastVisibleItemPosition + 5) {
                        presenter.requestMoreItems()
                    }
                }
            }
        })

        tryAgainButtonView
                .setOnClickListener {
                    presenter.clearAndRequest()
                }

        adapter.listener = object : UserConnectionsAdapter.UserConnectionClickListener {
            override fun onProfileClick(position: Int) {
                // Click positions index adapter.items directly. The notify methods below map
                // positions through getItemPosition first.
                val uid = adapter.items[position].uid
                presenter.showProfile(uid)
            }

            override fun onTopFriendMarkClick(position: Int) {
                presenter.onTopFriendMarkClick(adapter.items[position], position)
            }

            override fun onFollowClick(position: Int) {
                presenter.onFollowClick(adapter.items[position])
            }

            override fun onUnfollowClick(position: Int) {
                // Unfollow asks for confirmation first, while follow goes straight to the
                // presenter. The dialog's answer arrives in onActivityResult.
                showUnfollowDialogue(adapter.items[position])
            }
        }

        generalSearchButton
                .setOnClickListener {
                    presenter.onGeneralSearchClick()
                }
    }

    override fun onStop() {
        baseActivity.hideKeyBoardIfOptions()
        super.onStop()
    }

    override fun showProgress() {
        progressBarView.visible = true
        badConnectionView.visible = false
        recyclerView.visible = false
        hideEmptyListViews()
        hideEmptySearchViews()
    }

    override fun hideProgress() {
        // The list is shown even if it is empty, and the loading flag is cleared so scrolling can
        // request pages again.
        showList()
        loading = false
    }

    override fun showLoading() {
        // When rows already exist, the list stays on screen and the adapter's own loading
        // indicator is used instead of the full-screen progress bar.
        if (!adapter.items.isEmpty()) {
            recyclerView.visible = true
            progressBarView.visible = false
            badConnectionView.visible = false
            hideEmptyListViews()
            hideEmptySearchViews()

            // Posting defers the adapter change to a later pass of the UI thread queue rather than
            // applying it inside the current call.
            recyclerView.post {
                adapter.isLoading = true
            }
        } else {
            showProgress()
        }

        // This is set in both branches, so a first load and a next-page load both block further
        // scroll requests.
        loading = true
    }

    override fun showError() {
        loading = false
        // The full error view only replaces the screen when nothing has loaded yet. Otherwise rows
        // stay visible and only the adapter's loading indicator is switched off.
        if (adapter.items.isEmpty()) {
            badConnectionView.visible = true
            recyclerView.visible = false
        } else {
            recyclerView.visible = true
            badConnectionView.visible = false

            // Posted so it runs after any loading state that showLoading has queued.
            recyclerView.post {
                adapter.isLoading = false
            }
        }

        progressBarView.visible = false
        hideEmptyListViews()
        hideEmptySearchViews()
    }

    override fun showUnfollowDialogue(profile: ProfileItem) {
        val dialogFragment = UnfollowDialogueFragment.newInstance(profile)
        // Request code 1001 must match the check in onActivityResult, or the dialog's answer is
        // ignored.
        dialogFragment.setTargetFragment(this, 1001)
        dialogFragment.show(fragmentManager, UnfollowDialogueFragment::class.java.simpleName)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results with another code, a cancel, or no data are dropped without reaching the
        // presenter.
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK && data != null) {
            val profile = data.getParcelableExtra<ProfileItem>("profile_bundle_param")
            presenter.unfollowCurrentUser(profile)
        }
    }

    override fun showErrorUnfollowMessage() {
        Toast.makeText(baseActivity, R.string.flat_unfollow_error, Toast.LENGTH_SHORT).show()
    }

    override fun showSuccessUnfollowMessage() {
        Toast.makeText(baseActivity, R.string.flat_unfollow_success, Toast.LENGTH_SHORT).show()
    }

    /**
     * This replaces the whole data set and total, clears both the fragment and adapter loading
     * flags, and redraws everything with one full refresh.
     */
    override fun setItems(connections: List<ProfileItem>, total: Int) {
        loading = false
        adapter.isLoading = false
        adapter.total = total
        adapter.items = connections
        adapter.notifyDataSetChanged()

        showList()
    }

    /**
     * The count items are taken to be already at the end of adapter.items. With itemCount 30 and
     * count 10, the range starts at getItemPosition(20).
     */
    override fun addItems(count: Int) {
        adapter.notifyItemRangeInserted(
                adapter.getItemPosition(adapter.itemCount - count),
                adapter.getItemPosition(count)
        )
    }

    override fun updateItem(position: Int) {
        adapter.notifyItemChanged(adapter.getItemPosition(position))
    }

    override fun removeItem(position: Int) {
        // The total shrinks by one together with the removal notice, so the adapter's total keeps
        // pace with the rows shown.
        adapter.total--

        adapter.notifyItemRemoved(adapter.getItemPosition(position))
    }

    override fun moveItem(positionFrom: Int, positionTo: Int) {
        adapter.notifyItemMoved(adapter.getItemPosition(positionFrom),
                adapter.getItemPosition(positionTo))
    }

    override fun showEmptyList(connectionsType: Int) {
        emptyListImage.setImageResource(R.drawable.ic_buddies_empty)
        // ALL and any unknown type reuse the followers message.
        emptyListText.text = getString(when (connectionsType) {
            CONNECTIONS_TYPE_BUDDIES -> R.string.flat_your_circle_empty_buddies_list
            CONNECTIONS_TYPE_FOLLOWING -> R.string.flat_your_circle_empty_following_list
            CONNECTIONS_TYPE_FOLLOWERS -> R.string.flat_your_circle_empty_followers_list
            else -> R.string.flat_your_circle_empty_followers_list
        })
        emptyListImage.visible = true
        emptyListText.visible = true
        hideEmptySearchViews()

        progressBarView.visible = false
        recyclerView.visible = false
        badConnectionView.visible = false
    }

    override fun showEmptySearchResult(connectionsType: Int) {
        val buddiesConnectionsText = getString(R.string.flat_buddies_title)
        val followingConnectionsText = getString(R.string.flat_following_title)
        val followersConnectionsText = getString(R.string.flat_followers_title)

        val emptyMessage = getString(R.string.flat_your_circle_empty_search_message)

        // The message gets the current type's title and the other titles as its two arguments. For
        // FOLLOWING that is (following, followers); for BUDDIES the second argument is "following,
        // followers". Other types show empty text, but the text view and search button are still
        // made visible.
        emptySearchText.text = when (connectionsType) {
            CONNECTIONS_TYPE_BUDDIES -> String.format(emptyMessage,
                    buddiesConnectionsText, "$followingConnectionsText, $followersConnectionsText")
            CONNECTIONS_TYPE_FOLLOWING -> String.format(emptyMessage,
                    followingConnectionsText, followersConnectionsText)
            CONNECTIONS_TYPE_FOLLOWERS -> String.format(emptyMessage,
                    followersConnectionsText, followingConnectionsText)
            else -> ""
        }
        emptySearchText.visible = true
        generalSearchButton.visible = true
        hideEmptyListViews()

        progressBarView.visible = false
        recyclerView.visible = false
        badConnectionView.visible = false
    }

    /**
     * This only stores the query on the presenter and does not trigger a reload itself.
     */
    fun setSearchText(query: String) {
        presenter.query = query
    }

    private fun hideEmptyListViews() {
        emptyListImage.visible = false
        emptyListText.visible = false
    }

    private fun hideEmptySearchViews() {
        emptySearchText.visible = false
        generalSearchButton.visible = false
    }

    /**
     * This is the shared "list visible" state used by hideProgress and setItems. Every other
     * content view is hidden so only one state shows at a time.
     */
    private fun showList() {
        recyclerView.visible = true
        progressBarView.visible = false
        badConnectionView.visible = false
        hideEmptyListViews()
        hideEmptySearchViews()
    }

    /**
     * Back presses are always handed to presenter.onBack, and true is returned whatever the
     * presenter does.
     */
    override fun onBackPressed(): Boolean {
        presenter.onBack()
        return true
    }

    override val contentResId: Int get() {
        return R.layout.fragment_user_connection_list
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
