/*
 * Shows the user's bookmarked resources as a paged list. A PaginationItemsHolder backed by the
 * BookmarkInteractor loads the pages and reports loading, failure and results through a listener.
 * The listener ignores callbacks while the view is not visible and passes on only bookmarked
 * items. The interactor is initialized in onStart and disposed in onStop, around the holder's
 * refresh. Clicks open the flat player or the social browser, depending on resource type.
 */
package com.bravebex.flat.presenters

import android.os.Bundle
import com.bravebex.evry.presentation.browser.SocialUrlViewerFragment
import com.bravebex.flat.events.OpenFlatPlayerEvent
import com.bravebex.flat.interactors.BookmarkInteractor
import com.bravebex.flat.views.PrivateSavesView
import com.bravebex.main.BaseMvpPresenter
import com.bravebex.networking.data.SocialResources
import com.bravebex.networking.pulse.services.data.ResourceModel
import com.bravebex.tools.PaginationItemsHolder
import javax.inject.Inject
import ru.terrakok.cicerone.Router

class PrivateSavesPresenter @Inject constructor(
    private val router: Router,
    private val bookmarkInteractor: BookmarkInteractor
) : BaseMvpPresenter<PrivateSavesView>() {

    /**
     * Each callback returns early while the view is hidden, so results that arrive then never
     * reach it.
     */
    private val itemsHolder: PaginationItemsHolder<ResourceModel> = PaginationItemsHolder(
        bookmarkInteractor,
        object : PaginationItemsHolder.PaginationItemsHolderListener<ResourceModel> {
            override fun onLoading() {
                if (!isViewVisible) {
                    return
                }
                view?.showProgress()
            }

            override fun onFailed(e: Exception) {
                if (!isViewVisible) {
                    return
                }
                view?.showError()
            }

            override fun onLoaded(items: List<ResourceModel>, total: Int) {
                if (!isViewVisible) {
                    return
                }
                // total is passed through unchanged while the list is filtered, so it can exceed
                // the number of items shown.
                view?.setResourceList(filterBookmarked(items), total)
            }
        }
    )
    /**
     * Defaults to "me"; a restore replaces it only when the saved string is present.
     */
    var profileId = "me"

    override fun onStart() {
        super.onStart()
        bookmarkInteractor.initialize()
        // Progress is shown here only when the holder has no items, so cached items appear without
        // a spinner.
        if (itemsHolder.isEmpty()) {
            view?.showProgress()
        }
        itemsHolder.updateLocalOrRequestIfEmpty()
    }

    override fun onStop() {
        // The paging state is reset before the interactor is disposed.
        itemsHolder.resetRequestMore()
        bookmarkInteractor.dispose()
        super.onStop()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putString("profileUid", profileId)
        itemsHolder.saveInstanceState(outState)
        super.onSaveInstanceState(outState)
    }

    override fun onViewStateRestored(savedInstanceState: Bundle) {
        super.onViewStateRestored(savedInstanceState)
        profileId = savedInstanceState.getString("profileUid") ?: profileId
        itemsHolder.restoreInstanceState(savedInstanceState)
    }

    fun clearAndRequest() {
        view?.showProgress()
        itemsHolder.clearAndRequest()
    }

    fun requestMoreItems() {
        view?.showProgress()
        itemsHolder.requestMore()
    }

    fun onResourceClick(item: ResourceModel) {
        // Type 0 opens the flat player and type 1 opens the item URL; any other type does nothing.
        when (item.type) {
            0 -> post(
                OpenFlatPlayerEvent(
                    item
                )
            )
            1 -> openUrl(item.url)
        }
    }

    fun onProviderClick(item: ResourceModel) {
        when (item.type) {
            0 -> openUrl(SocialResources.getProviderUrl(item.schemeId, ""))
            1 -> openUrl(item.url)
        }
    }

    private fun openUrl(url: String) {
        router.navigateTo(
            "SOCIAL_BROWSER",
            SocialUrlViewerFragment.createArguments(url)
        )
    }

    /**
     * Keeps the input order and drops every resource whose isBookmarked is false; an empty input
     * gives an empty list.
     */
    private fun filterBookmarked(resources: List<ResourceModel>): List<ResourceModel> {
        val filtered: MutableList<ResourceModel> = ArrayList()
        for (resource in resources) {
            if (resource.isBookmarked) {
                filtered.add(resource)
            }
        }
        return filtered
    }

    companion object {
        const val TAG = "PrivateSavesPresenter"
    }
}
