/*
 * Presents the resources a profile has reacted to, filtered by a set of reaction tags. Profile and
 * filter are pushed into the reactions interactor. A pagination holder built on that interactor
 * loads pages and reports back through a listener that touches the view only while it is visible.
 * Toggling a reaction, or getting a filter result event for this host, changes the filter,
 * refreshes the reaction descriptions and reloads the list from scratch.
 */
package com.bravebex.flat.presenters

import android.os.Bundle
import com.bravebex.evry.R
import com.bravebex.flat.events.ResourcesFilterResultEvent
import com.bravebex.flat.interactors.ReactionsInteractor
import com.bravebex.flat.models.EmotionLayoutDescription
import com.bravebex.flat.models.EmotionLayoutDescriptionWrapper
import com.bravebex.flat.models.FilterModel
import com.bravebex.flat.views.ProfileReactionsView
import com.bravebex.main.BaseMvpPresenter
import com.bravebex.networking.data.DomainConstants
import com.bravebex.networking.model.ProfileItem
import com.bravebex.networking.pulse.services.data.ResourceModel
import com.bravebex.tools.PaginationItemsHolder
import javax.inject.Inject

class ProfileReactionsPresenter @Inject constructor(
        private val reactionsInteractor: ReactionsInteractor
) : BaseMvpPresenter<ProfileReactionsView>() {
    /**
     * Lazy, so context is read for the names only on first use, not when the presenter is
     * constructed.
     */
    private val emotionLayoutDescriptionWrapper by lazy {
        createEmotionLayoutDescriptionWrapper()
    }

    private val paginationHolder = PaginationItemsHolder(reactionsInteractor,
            object : PaginationItemsHolder.PaginationItemsHolderListener<ResourceModel> {
                override fun onLoading() {
                    // Callbacks that arrive while the view is not visible are dropped.
                    if (!isViewVisible) return
                    view?.showProgress()
                }

                override fun onFailed(e: Exception) {
                    if (!isViewVisible) return
                    view?.showError()
                }

                override fun onLoaded(items: List<ResourceModel>, total: Int) {
                    if (!isViewVisible) return
                    view?.hideProgress()
                    // The total is reduced by the number of duplicates removed. For example, 20
                    // items with 3 repeated scheme ids and a total of 100 show 17 items with a
                    // total of 97.
                    val filteredItems = removeDuplicateSchemeIds(items)
                    view?.setResourceList(filteredItems, total - (items.size - filteredItems.size))
                }
            })

    /**
     * The setter forwards every new value to the interactor, including the value restored from
     * saved state.
     */
    var profile = ProfileItem()
        set(value) {
            field = value
            reactionsInteractor.profile = value
        }

    var filter = FilterModel()
        set(value) {
            field = value
            reactionsInteractor.filter = value
        }

    override fun onStart() {
        super.onStart()
        view?.setProfile(profile)
        view?.setReactionsDescriptions(ArrayList(buildReactionDescriptions()))
        reactionsInteractor.profile = profile
        reactionsInteractor.filter = filter
        reactionsInteractor.initialize()
        if (paginationHolder.isEmpty()) {
            view?.showProgress()
        }
        paginationHolder.updateLocalOrRequestIfEmpty()
    }

    override fun onStop() {
        // The holder's load-more request is reset before the interactor that serves it is
        // disposed.
        paginationHolder.resetRequestMore()
        reactionsInteractor.dispose()
        super.onStop()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putParcelable("profile", profile)
        outState.putParcelable("filter", filter)
        paginationHolder.saveInstanceState(outState)
        super.onSaveInstanceState(outState)
    }

    override fun onViewStateRestored(savedInstanceState: Bundle) {
        super.onViewStateRestored(savedInstanceState)
        @Suppress("DEPRECATION")
        profile = savedInstanceState.getParcelable("profile")
        filter = savedInstanceState.getParcelable("filter")
        paginationHolder.restoreInstanceState(savedInstanceState)
    }

    fun onReactionsChanged(position: Int) {
        // Position 0 is the like tag, and any position n > 0 maps to EMOTIONS_TAGS[n - 1]; for
        // example, position 3 gives EMOTIONS_TAGS[2].
        val reactionTag = if (position == 0) "like"
        else DomainConstants.EMOTIONS_TAGS[position - if (position > 0) 1 else 0]

        // Toggles the tag: it is added when absent and removed when present.
        if (!filter.reactions.contains(reactionTag)) {
            filter.reactions.add(reactionTag)
        } else {
            filter.reactions.remove(reactionTag)
        }
        // Each position returned by react is redrawn in the view.
        emotionLayoutDescriptionWrapper.react(position).forEach { previousPosition ->
            view?.updateReaction(previousPosition)
        }
        clearAndRequest()
    }

    fun clearAndRequest() {
        // The shown list is emptied and scrolled to the top before the holder clears and requests
        // again.
        view?.setResourceList(ArrayList(), 0)
        view?.showProgress()
        view?.resetResourceListScroll()
        paginationHolder.clearAndRequest()
    }

    fun requestMoreItems() {
        view?.showProgress()
        paginationHolder.requestMore()
    }

    fun onResourceClicked(item: ResourceModel) {
        view?.openResource(item)
    }

    fun onProviderClicked(item: ResourceModel) {
        view?.openResource(item)
    }

    fun onEvent(event: ResourcesFilterResultEvent) {
        // Only events addressed to this presenter's host are handled. The sticky event is removed
        // before the filter is applied.
        if (event.fragmentTag == hostTag) {
            removeStickyEvent(event)
            applyFilter(event.filterModel)
        }
    }

    private fun removeDuplicateSchemeIds(list: List<ResourceModel>): List<ResourceModel> {
        // Keeps the first item for each schemeId, in input order. Items with a null schemeId share
        // one id, so only the first of them stays.
        val idsSet = mutableSetOf<String?>()
        val resultList = ArrayList<ResourceModel>()
        list.forEach { item: ResourceModel ->
            if (idsSet.add(item.schemeId)) resultList.add(item)
        }
        return resultList
    }

    private fun buildReactionDescriptions(): List<EmotionLayoutDescription> {
        // A fresh list receives a copy of filter.reactions, so the wrapper and the filter never
        // share one list.
        emotionLayoutDescriptionWrapper.selectedReactions = ArrayList<String>()
        emotionLayoutDescriptionWrapper.selectedReactions.addAll(filter.reactions)
        emotionLayoutDescriptionWrapper.updateDescriptions()
        return emotionLayoutDescriptionWrapper.descriptions
    }

    private fun applyFilter(model: FilterModel) {
        // An equal filter causes no rebuild and no reload.
        if (filter != model) {
            filter = model
            view?.setReactionsDescriptions(ArrayList(buildReactionDescriptions()))
            clearAndRequest()
        }
    }

    private fun createEmotionLayoutDescriptionWrapper(): EmotionLayoutDescriptionWrapper {
        val localWrapper = EmotionLayoutDescriptionWrapper(true)
        localWrapper.onlyOneReaction = false
        // Without a context, no nameProvider is set. Position 0 names the like reaction and n > 0
        // uses social_emotions[n - 1], the same offset as onReactionsChanged.
        context?.let { ctx ->
            localWrapper.nameProvider = { pos ->
                if (pos == 0) ctx.resources.getString(R.string.social_like)
                else ctx.resources.getStringArray(R.array.social_emotions)[pos - 1]
            }
        }
        return localWrapper
    }
}
