/*
 * Listens on the default EventBus for fragment visibility and content-loaded events and shows
 * tutorial pages as TutorialFragment overlays. Only one overlay is shown at a time. A nonzero
 * currentTutorialId marks an overlay on screen, and later batches wait in pendingPages until a
 * matching TutorialEndEvent arrives. Page types already seen are stored in SharedPreferences and
 * filtered out. A type is stored when a TutorialPageShownEvent arrives. The host activity must
 * forward its lifecycle calls: onCreate registers for events, and onStart and onStop gate whether
 * fragments may be added.
 */
package com.bravebex.flat.managers

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import com.bravebex.evry.R
import com.bravebex.flat.events.tutorial.FragmentContentLoadedEvent
import com.bravebex.flat.events.tutorial.FragmentTypeEvent
import com.bravebex.flat.events.tutorial.FragmentVisibilityChangedEvent
import com.bravebex.flat.events.tutorial.TutorialEndEvent
import com.bravebex.flat.events.tutorial.TutorialPageShownEvent
import com.bravebex.flat.fragments.TutorialFragment
import com.bravebex.flat.models.TutorialPageModel
import com.bravebex.main.BaseActivity
import com.bravebex.networking.data.NetworkingConstants
import de.greenrobot.event.EventBus
import de.greenrobot.event.EventBusException

class TutorialManager(private val activity: BaseActivity) {

    private var eventBus: EventBus = EventBus.getDefault()
    /**
     * FIFO queue of page batches, each later shown as one TutorialFragment. It is not written to
     * the saved-state Bundle.
     */
    private var pendingPages: MutableList<List<TutorialPageModel>> = ArrayList()
    /**
     * True only between onStart and onStop. While false, every batch is queued.
     */
    private var enabled: Boolean = false

    /**
     * 0 means no tutorial is showing. Any other value is the id passed to the TutorialFragment on
     * screen.
     */
    private var currentTutorialId: Int = 0
    /**
     * The feed and home flags pair "loaded" with "shown", so a greeting needs both, and the two
     * events may arrive in either order.
     */
    private var homeLoaded: Boolean = false
    private var homeShown: Boolean = false
    private var feedLoaded: Boolean = false
    private var feedShown: Boolean = false

    /**
     * The isRegistered guard avoids registering twice. An EventBusException during registration is
     * caught and ignored.
     */
    fun onCreate() {
        try {
            if (!eventBus.isRegistered(this)) {
                eventBus.register(this)
            }
        } catch (ignored: EventBusException) {

        }
    }

    /**
     * Pages queued while stopped are drained as soon as showing is allowed again.
     */
    fun onStart() {
        enabled = true
        showPendingPages()
    }

    /**
     * These keys must match those read in onRestoreInstanceState.
     */
    fun onSaveInstanceState(outState: Bundle) {
        outState.putBoolean("enabled", enabled)
        outState.putInt("currentTutorialId", currentTutorialId)
        outState.putBoolean("homeLoaded", homeLoaded)
        outState.putBoolean("homeShown", homeShown)
        outState.putBoolean("feedLoaded", feedLoaded)
        outState.putBoolean("feedShown", feedShown)
    }

    /**
     * Missing keys read back as false or 0, which means idle and nothing loaded or shown.
     */
    fun onRestoreInstanceState(savedInstanceState: Bundle) {
        enabled = savedInstanceState.getBoolean("enabled")
        currentTutorialId = savedInstanceState.getInt("currentTutorialId")
        homeLoaded = savedInstanceState.getBoolean("homeLoaded")
        homeShown = savedInstanceState.getBoolean("homeShown")
        feedLoaded = savedInstanceState.getBoolean("feedLoaded")
        feedShown = savedInstanceState.getBoolean("feedShown")
    }

    fun onStop() {
        enabled = false
    }

    fun onDestroy() {
        try {
            if (eventBus.isRegistered(this)) {
                eventBus.unregister(this)
            }
        } catch (ignored: EventBusException) {

        }
    }

    /**
     * Feed and home wait for their loaded flag too. Resource list, deck list and social article
     * enqueue on every visibility event, whatever isVisible holds.
     */
    fun onEvent(event: FragmentVisibilityChangedEvent) {
        // 0: feed, 1: home, 2: resource swipe, 3: decks, 4: social article
        when (event.fragmentType) {
            FragmentTypeEvent.FEED_FRAGMENT -> {
                feedShown = event.isVisible
                // Example: feed loaded with feedShown still false does nothing. The later visible
                // event finds both flags true and enqueues the greeting.
                if (feedShown && feedLoaded) {
                    enqueuePages(getFeedGreetingPages(activity))
                }
            }
            FragmentTypeEvent.HOME_FRAGMENT -> {
                homeShown = event.isVisible
                if (homeShown && homeLoaded) {
                    // getEmptyPages returns an empty list, so enqueuePages ignores it and home
                    // shows nothing.
                    enqueuePages(getEmptyPages(activity))
                }
            }
            FragmentTypeEvent.RESOURCE_LIST_FRAGMENT -> {
                enqueuePages(getResourceSwipePages(activity))
            }
            FragmentTypeEvent.DECK_LIST_FRAGMENT -> {
                enqueuePages(getDeleteDeckPages(activity))
            }
            FragmentTypeEvent.SOCIAL_BROWSER_ARTICLE_FRAGMENT -> {
                enqueuePages(getSocialArticlePages(activity))
            }
        }
    }

    /**
     * Only feed and home report content loading. Other fragment types fall through without effect.
     */
    fun onEvent(event: FragmentContentLoadedEvent) {
        // 0: feed, 1: home
        when (event.fragmentType) {
            FragmentTypeEvent.FEED_FRAGMENT -> {
                feedLoaded = event.isLoaded
                if (feedShown && feedLoaded) {
                    enqueuePages(getFeedGreetingPages(activity))
                }
            }
            FragmentTypeEvent.HOME_FRAGMENT -> {
                homeLoaded = event.isLoaded
                if (homeShown && homeLoaded) {
                    enqueuePages(getEmptyPages(activity))
                }
            }
        }
    }

    fun onEvent(event: TutorialPageShownEvent) {
        // Records the page type so the page builders and showPendingPages skip it from now on.
        markPageShown(activity, event.page)
    }

    fun onEvent(event: TutorialEndEvent) {
        // An end event for another id leaves the current overlay marked as showing.
        if (currentTutorialId == event.tutorialId) {
            currentTutorialId = 0
        }
        showPendingPages()
    }

    /**
     * Each queued batch is filtered again, since its pages may have been seen after queuing. An
     * emptied batch is dropped and the loop moves on. The first non-empty batch is shown, which
     * sets currentTutorialId and stops the loop. Example: with the queue holding an already-seen
     * RESOURCE_SWIPE batch and then a DELETE_DECK batch, the first is dropped and the second is
     * shown.
     */
    private fun showPendingPages() {
        while (currentTutorialId == 0 && enabled && !pendingPages.isEmpty()) {
            val pages = pendingPages.removeAt(0)
            enqueuePages(pages.filterNot { isPageShown(activity, it.type) })
        }
    }

    /**
     * Empty lists are dropped. A list is shown at once when nothing is showing and the manager is
     * enabled; otherwise it joins the queue.
     */
    private fun enqueuePages(list: List<TutorialPageModel>) {
        if (!list.isEmpty()) {
            if (currentTutorialId == 0 && enabled) {
                // The new nonzero id blocks further batches until its TutorialEndEvent arrives.
                currentTutorialId = NetworkingConstants.nextId.incrementAndGet()
                activity.addFragment(TutorialFragment.newInstance(ArrayList(list), currentTutorialId))
            } else {
                pendingPages.add(list)
            }
        }
    }

    companion object {
        /**
         * Used as the SharedPreferences file name for seen-page flags.
         */
        private val className = "com.bravebex.flat.managers.TutorialManager"

        /**
         * A null page or an unknown type yields 0.
         */
        fun getLayoutId(page: TutorialPageModel?): Int {
            when (page?.type) {
                TutorialPageModel.BROWSER_TYPE -> return R.layout.fragment_tutorial_page_browser
                TutorialPageModel.ADD_DECK_TYPE -> return R.layout.fragment_tutorial_page_add_edit_deck
                TutorialPageModel.FEED_TAB_TYPE -> return R.layout.fragment_tutorial_page_feed_tab
                TutorialPageModel.RESOURCE_SWIPE_TYPE -> return R.layout.fragment_tutorial_page_resource_swipe
                TutorialPageModel.FEED_GREETING_TYPE -> return R.layout.fragment_tutorial_page_feed_greeting
                TutorialPageModel.DELETE_DECK_TYPE -> return R.layout.fragment_tutorial_page_decks_swipe
                TutorialPageModel.SOCIAL_ARTICLE_RATE_TYPE -> return R.layout.fragment_tutorial_page_social_browser_article_rate
                TutorialPageModel.SOCIAL_ARTICLE_COMMENTS_TYPE -> return R.layout.fragment_tutorial_page_social_browser_article_comments
                TutorialPageModel.SEARCH_BAR_TYPE -> return R.layout.fragment_tutorial_page_search_bar
            }
            return 0
        }

        /**
         * Only the feed greeting advances with a button. Every other type advances on a screen
         * tap.
         */
        fun getNextType(type: String): Int {
            if (type == TutorialPageModel.FEED_GREETING_TYPE) {
                return TutorialPageModel.BUTTON_NEXT_TYPE
            }
            return TutorialPageModel.TAP_SCREEN_NEXT_TYPE
        }

        private fun getEmptyPages(context: Context): List<TutorialPageModel> {
            return emptyList()
        }

        /**
         * Each builder drops types already marked as seen, so a seen tutorial yields an empty
         * list.
         */
        private fun getResourceSwipePages(context: Context): List<TutorialPageModel> {
            return listOf(TutorialPageModel.RESOURCE_SWIPE_TYPE)
                .filterNot { isPageShown(context, it) }
                .map { TutorialPageModel(it) }
        }

        private fun getFeedGreetingPages(context: Context): List<TutorialPageModel> {
            return listOf(TutorialPageModel.FEED_GREETING_TYPE)
                .filterNot { isPageShown(context, it) }
                .map { TutorialPageModel(it) }
        }

        private fun getDeleteDeckPages(context: Context): List<TutorialPageModel> {
            return listOf(TutorialPageModel.DELETE_DECK_TYPE)
                .filterNot { isPageShown(context, it) }
                .map { TutorialPageModel(it) }
        }

        /**
         * Both pages form one batch, but each is filtered on its own. If only the rate page was
         * seen, the batch holds just the comments page.
         */
        private fun getSocialArticlePages(context: Context): List<TutorialPageModel> {
            return listOf(
                TutorialPageModel.SOCIAL_ARTICLE_RATE_TYPE,
                TutorialPageModel.SOCIAL_ARTICLE_COMMENTS_TYPE
            )
                .filterNot { isPageShown(context, it) }
                .map { TutorialPageModel(it) }
        }

        private fun markPageShown(context: Context, model: TutorialPageModel) {
            // The page type string is the preference key, and apply writes asynchronously.
            getPreferences(context).edit().putBoolean(model.type, true).apply()
        }

        private fun isPageShown(context: Context, type: String): Boolean {
            // Types never marked read as false, that is, not yet seen.
            return getPreferences(context).getBoolean(type, false)
        }

        private fun getPreferences(context: Context): SharedPreferences {
            return context.getSharedPreferences(className, Context.MODE_PRIVATE)
        }
    }

}
