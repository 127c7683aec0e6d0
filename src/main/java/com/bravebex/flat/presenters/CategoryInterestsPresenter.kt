/*
 * Lets the user pick interest categories, up to a limit read from remote config, and sends the
 * picks to the server. On start the view receives every category except the one named "all", along
 * with the current selection. Each click toggles one category and refreshes only its row, and the
 * selection survives recreation through the saved bundle. The done button posts one request event,
 * and the matching response event clears the guard and moves the view on.
 */
package com.bravebex.flat.presenters

import android.os.Bundle

import com.bravebex.auth.interactors.UpdateProfileInteractor
import com.bravebex.flat.interactors.MyDecksInteractor
import com.bravebex.flat.models.CategoryModel
import com.bravebex.flat.views.CategoryInterestsView
import com.bravebex.infrastructure.IRemoteConfigFetcher
import com.bravebex.infrastructure.events.IResponseEvent
import com.bravebex.main.BaseMvpPresenter
import com.bravebex.networking.data.NetworkingConstants
import com.bravebex.networking.pulse.services.events.pulse.SendUserCategoryPreferencesRequestEvent
import com.bravebex.networking.pulse.services.events.pulse.SendUserCategoryPreferencesResponseEvent

import javax.inject.Inject

class CategoryInterestsPresenter @Inject constructor(
    private val updateProfileInteractor: UpdateProfileInteractor,
    private val myDecksInteractor: MyDecksInteractor,
    fetcher: IRemoteConfigFetcher
) : BaseMvpPresenter<CategoryInterestsView>() {
    private val categories = CategoryModel.CATEGORIES
        .values
        .filter { it.name != "all" }
    /**
     * A fractional remote value would be cut by toInt; zero or less turns the limit off in
     * onCategoryClick.
     */
    private val maxCategories = fetcher.getRemoteLong("max_interest_categories").toInt()
    var selectedCategories: MutableSet<CategoryModel> = mutableSetOf()
    /**
     * Zero means no request is pending. onDoneButtonClick sets it and onEvent clears it, so
     * repeated taps only show progress again.
     */
    var requestId = 0

    override fun onStart() {
        super.onStart()
        view?.setCategories(categories, selectedCategories)
        view?.setMaxCategoriesTitle(maxCategories)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Saved under the same key that onViewStateRestored reads back.
        outState.putParcelableArrayList("selectedCategories", ArrayList(selectedCategories))
        super.onSaveInstanceState(outState)
    }

    override fun onViewStateRestored(savedInstanceState: Bundle) {
        super.onViewStateRestored(savedInstanceState)
        val models = savedInstanceState.getParcelableArrayList<CategoryModel>("selectedCategories")
        selectedCategories = models.toMutableSet()
    }

    fun onDoneButtonClick() {
        if (requestId == 0) {
            if (selectedCategories.isNotEmpty()) {
                // Cached decks are dropped only when something is chosen, but an empty selection
                // is still sent.
                myDecksInteractor.invalidateSavedMyDecks()
            }
            requestId = NetworkingConstants.nextId.incrementAndGet()
            post(SendUserCategoryPreferencesRequestEvent(requestId, selectedCategories.map { it.name}))
        }
        view?.showProgress()
    }

    fun onCategoryClick(category: CategoryModel, position: Int) {
        // With a limit of 3 and 3 chosen, a fourth category is refused with a message, while
        // clicking a chosen one still removes it.
        if (!selectedCategories.contains(category)) {
            // A non-positive limit means the selection is unrestricted
            if (maxCategories > 0 && selectedCategories.size >= maxCategories) {
                view?.showMaxCategoriesRestriction(maxCategories)
            } else {
                selectedCategories.add(category)
                view?.notifyItemChanged(position)
            }
        } else {
            selectedCategories.remove(category)
            view?.notifyItemChanged(position)
        }
    }

    /**
     * The profile flag is set only on success, but the guard reset and navigation happen for any
     * status.
     */
    fun onEvent(event: SendUserCategoryPreferencesResponseEvent) {
        if (event.status == IResponseEvent.SUCCESS) {
            updateProfileInteractor.setInterestSelected()
        }
        requestId = 0
        view?.onNextFragment()
    }
}
