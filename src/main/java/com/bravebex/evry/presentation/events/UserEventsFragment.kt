/*
 * Shows a paged list of user events in a RecyclerView and passes every user action to
 * UserEventsPresenter, which calls back through the UserEventsView methods to update the list,
 * loading state, error view and toasts. The adapter is created lazily and wired up in
 * onViewCreated: its request-more hook calls presenter.loadMoreEvents, while swipe-to-refresh, the
 * menu refresh and the try-again button all call clearAndLoadEvents. The swipeRefreshing flag is
 * shared by the refresh listener, showLoading and hideLoading. Navigation goes through the
 * injected Cicerone Router with string screen keys, and that router is only set by injectMembers
 * in onViewCreated.
 */
package com.bravebex.evry.presentation.events

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast

import com.arellomobile.mvp.presenter.InjectPresenter
import com.arellomobile.mvp.presenter.ProvidePresenter
import com.bravebex.evry.R
import com.bravebex.evry.components.menu.ContextMenuWrapper
import com.bravebex.evry.model.data.local.entity.UserEvent
import com.bravebex.evry.model.data.remote.data.v4.BaseUserEventWithResourceData
import com.bravebex.evry.model.data.remote.data.v4.DeckData
import com.bravebex.evry.navigation.navigators.OnNavigationButtonClickListener
import com.bravebex.evry.presentation.base.BaseMoxyFragment
import com.bravebex.evry.presentation.events.adapter.FollowerEventItemView
import com.bravebex.evry.presentation.events.adapter.UserEventsAdapter
import com.bravebex.flat.fragments.ProfileFragment
import com.bravebex.infrastructure.FdLog
import com.bravebex.main.setGone
import com.bravebex.main.setVisible

import io.michaelrocks.lightsaber.getInstance

import javax.inject.Inject

import kotlinx.android.synthetic.main.fragment_user_events.*
import kotlinx.android.synthetic.main.menu_context_user_events.view.*

import ru.terrakok.cicerone.Router

class UserEventsFragment : BaseMoxyFragment(), OnNavigationButtonClickListener, UserEventsView {
    @InjectPresenter
    lateinit var presenter: UserEventsPresenter

    @Inject
    lateinit var router: Router

    /**
     * Set when a pull-to-refresh starts and cleared in hideLoading; showLoading reads it so that a
     * refresh on an empty list does not also turn on the adapter's loading state.
     */
    private var swipeRefreshing = false

    /**
     * The listener methods read presenter only when a click happens, not when the adapter is
     * built. The trailing lambda also triggers a full reload through clearAndLoadEvents.
     */
    private val adapter by lazy {
        UserEventsAdapter(object : UserEventsAdapter.OnItemClickListener {
            override fun onItemClicked(item: UserEvent) {
                presenter.onItemClicked(item)
            }

            override fun openDeck(deck: DeckData) {
            }

            override fun openResource(item: UserEvent) {
                showResource(item)
            }

            override fun openUserProfile(userId: String) {
                showProfile(userId)
            }

            override fun follow(item: UserEvent, view: FollowerEventItemView) {
                presenter.onFollowClicked(item, view)
            }

            override fun following(item: UserEvent, view: FollowerEventItemView) {
                presenter.onFollowingClicked(item, view)
            }

        }, {
            presenter.clearAndLoadEvents()
        })
    }

    override val contentResId: Int = R.layout.fragment_user_events

    @ProvidePresenter
    fun providePresenter(): UserEventsPresenter = appInjector.getInstance(UserEventsPresenter::class)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Fills the @Inject router field; the presenter comes separately from Moxy through
        // providePresenter.
        appInjector.injectMembers(this)

        recyclerView.run {
            this.layoutManager = LinearLayoutManager(context)
            // The divider orientation is read from the layout manager set just above, and
            // LinearLayoutManager(context) is vertical. If item_divider cannot be loaded, the
            // decoration keeps its own default drawable.
            val dividerItemDecoration = DividerItemDecoration(
                    context, (layoutManager as LinearLayoutManager).orientation)
            ContextCompat.getDrawable(context, R.drawable.item_divider)?.apply {
                dividerItemDecoration.setDrawable(this)
            }
            recyclerView.addItemDecoration(dividerItemDecoration)
            this.adapter = this@UserEventsFragment.adapter
            // The cast restores the UserEventsAdapter type so that requestMoreListener is set
            // before enableAutoRequest is called.
            with(this.adapter as UserEventsAdapter) {
                requestMoreListener = {
                    presenter.loadMoreEvents()
                }
                enableAutoRequest()
            }
        }

        swipeRefreshLayout.setOnRefreshListener {
            // The swipe spinner is hidden at once, and progress is shown through the adapter
            // instead; the flag records that this load came from a refresh.
            swipeRefreshLayout?.isRefreshing = false
            swipeRefreshing = true
            presenter.clearAndLoadEvents()
        }
        menuButton.setOnClickListener {
            presenter.onContextMenuClick()
        }
    }

    override fun onNavigationButtonClicked() {
        presenter.onNavigationButtonClicked()
    }

    /**
     * Builds a fresh popup anchored on menuButton. Each action calls the presenter or router and
     * then dismisses the popup, so any choice closes the menu. The three flags decide whether
     * back, forward and refresh are enabled.
     */
    private fun createContextMenu(
            backEnabled: Boolean,
            forwardEnabled: Boolean,
            refreshEnabled: Boolean
    ): ContextMenuWrapper {

        val menuWrapper = ContextMenuWrapper(context, R.layout.menu_context_user_events, menuButton)
        val popupWindow = menuWrapper.popup
        val layout = menuWrapper.layout

        layout.menuHeader.run {
            setBack(backEnabled) {
                presenter.onBack()
                popupWindow.dismiss()
            }
            setForward(forwardEnabled) {
                presenter.onForward()
                popupWindow.dismiss()
            }
            setRefresh(refreshEnabled) {
                presenter.clearAndLoadEvents()
                popupWindow.dismiss()
            }
        }

        layout.findViewById<LinearLayout>(R.id.menuSettingsContainer).setOnClickListener {
            router.navigateTo("SETTINGS")
            popupWindow.dismiss()
        }

        layout.findViewById<LinearLayout>(R.id.menuMarkAllAsReadContainer).setOnClickListener {
            presenter.markAllEventsAsRead()
            popupWindow.dismiss()
        }

        return menuWrapper
    }

    override fun showContextMenu(canGoBack: Boolean, canGoForward: Boolean, canRefresh: Boolean) {
        createContextMenu(canGoBack, canGoForward, canRefresh).show()
    }

    /**
     * Only events whose data is BaseUserEventWithResourceData can be opened. A video passes just
     * the resource to the player, while an article passes the whole event to the browser. Any
     * other type, including a null resource, is only logged.
     */
    override fun showResource(item: UserEvent) {
        val data = item.data as? BaseUserEventWithResourceData
        if (data == null) {
            FdLog.e(TAG, "We can not show resource for non-resource item: $item")
            return
        }
        val resource = data.resource
        when (resource?.type) {
            "video" -> presenter.openFlatPlayer(resource)
            "article" -> presenter.openSocialBrowser(item)
            else -> FdLog.e(TAG, "ResourceType ${resource?.type} is not implemented")
        }
    }

    /**
     * Traces: with an empty list on first load, isLoading becomes true; with an empty list during
     * a swipe refresh, isLoading is left as it is; with 20 items already shown, as when paging,
     * isLoading becomes true.
     */
    override fun showLoading() {
        recyclerView.setVisible()
        badConnectionView.setGone()
        if ((adapter.items).isEmpty()) {
            badConnectionView.setGone()
            if (!swipeRefreshing) {
                adapter.isLoading = true
            }
        } else {
            adapter.isLoading = true
        }
    }

    /**
     * With no items, the full-screen error replaces the list and its try-again button reloads from
     * scratch. With items already shown, the list stays and only a toast appears.
     */
    override fun showNoConnectionError() {
        if (adapter.items.isEmpty()) {
            recyclerView.setGone()
            showBadConnectionView()
            tryAgainButtonView.setOnClickListener {
                presenter.clearAndLoadEvents()
            }
        } else {
            recyclerView.setVisible()
            showToast(getString(R.string.flat_bad_connection_message))
        }
    }

    override fun stopLoadingWithoutChanges() {
        recyclerView.setVisible()
        adapter.stopLoadingWithoutChanges()
    }

    /**
     * Replaces the adapter's whole item list, so the presenter must pass every event to display,
     * not just the newest page.
     */
    override fun showItems(events: List<UserEvent>) {
        adapter.isLoading = false
        adapter.items = events
        recyclerView.setVisible()
    }

    /**
     * When more pages exist, total is set one past the current size, so 20 items gives a total of
     * 21. When hasMore is false, total is left unchanged.
     */
    override fun showHasMore(hasMore: Boolean) {
        if (hasMore) {
            adapter.total = adapter.items.size + 1
        }
    }

    /**
     * Clearing swipeRefreshing here means the next load on an empty list turns the adapter's
     * loading state on again.
     */
    override fun hideLoading() {
        adapter.isLoading = false
        swipeRefreshing = false
    }

    override fun showFollowingSuccessMessage(userName: String) {
        // The localized format string receives userName as its only argument. context!! throws if
        // the fragment is not attached when the presenter calls this.
        showToast(
                String.format(
                        this.context!!.getString(R.string.flat_events_following_now_message),
                        userName
                )
        )
    }

    override fun showUnfollowSuccessMessage(userName: String) {
        showToast(
                String.format(
                        this.context!!.getString(R.string.flat_events_unfollow_message),
                        userName
                )
        )
    }

    /**
     * Opens the "PROFILE" screen with arguments built by ProfileFragment.createArguments from the
     * given id.
     */
    override fun showProfile(profileId: String) {
        router.navigateTo("PROFILE", ProfileFragment.createArguments(profileId))
    }

    override fun smoothScrollToTop() {
        recyclerView.smoothScrollToPosition(0)
    }

    private fun showBadConnectionView() {
        recyclerView.setGone()
        badConnectionView.setVisible()
    }

    private fun showToast(text: String) {
        val toast = Toast.makeText(context, text, Toast.LENGTH_SHORT)
        toast.show()
    }

    /**
     * Returning true consumes the back press, and the app always navigates to "HOME" instead of
     * popping the back stack.
     */
    override fun onBackPressed(): Boolean {
        router.navigateTo("HOME")
        return true
    }

    companion object {
        /**
         * Used as the log tag for the FdLog errors in showResource.
         */
        const val TAG = "UserEventsFragment"

        fun newInstance(): UserEventsFragment = UserEventsFragment()
    }
}
