/*
 * Drives a screen that confirms, edits or deletes a user's custom deck. On start it reads the
 * sticky authentication event, subscribes a listener to MyDecksInteractor and pushes the deck's
 * sources, categories and publishability to the view. User edits to the name, category, publicity
 * and sources change the deck in place and re-evaluate whether the done button is enabled. Add,
 * update and remove calls go through the interactor, and each one shows a tagged loading dialog.
 * The listener closes that dialog after a short delay and then navigates or shows an error.
 * Referred decks are reloaded by posting a ListDecksRequestEvent with a fresh id, and only the
 * reply carrying that id is handled.
 */
package com.bravebex.flat.presenters

import android.os.Handler
import com.bravebex.evry.R
import com.bravebex.flat.events.sources.UpdateReferredDecksEvent
import com.bravebex.flat.interactors.MyDecksInteractor
import com.bravebex.flat.models.CategoryModel
import com.bravebex.flat.views.ConfirmDeckView
import com.bravebex.infrastructure.security.ISecurityContext
import com.bravebex.networking.data.NetworkingConstants
import com.bravebex.networking.events.AuthenticatedEvent
import com.bravebex.networking.events.SocialBaseEvent
import com.bravebex.networking.model.UserDeckModel
import com.bravebex.networking.pulse.services.events.pulse.ListDecksRequestEvent
import com.bravebex.networking.security.AuthenticationHelpers
import com.bravebex.networking.services.events.SocialDecksResultEvent
import com.bravebex.networking.services.models.DeckModel
import com.bravebex.networking.services.models.sources.SourceModel
import com.bravebex.networking.services.network.ApiCollectionParameters
import javax.inject.Inject

class ConfirmDeckPresenter @Inject constructor(myDecksInteractor: MyDecksInteractor) :
    SelectableSourcesContentPresenter<ConfirmDeckView>() {
    /**
     * Id of the latest referred-decks request. A SocialDecksResultEvent carrying any other id is
     * ignored.
     */
    private var referredDecksRequestId = 0
    /**
     * Stays null when no sticky AuthenticatedEvent exists, and in that case the
     * anonymous-publishing check in onDoneButtonClick and onSaveButtonClick is skipped.
     */
    private var authSecurityContexts: List<ISecurityContext>? = null
    private val selectableCategories: List<CategoryModel>
    private val gridCategories: List<CategoryModel>
    private val decksInteractor = myDecksInteractor
    /**
     * Each callback first hides the loading dialog opened under its own tag, then reacts. On
     * success a public deck shows the submitted message and a private deck goes home. On failure
     * an error is shown, but only while a context is available.
     */
    private val editDeckInteractorListener: MyDecksInteractor.Listener = object : MyDecksInteractor.Listener {
        override fun onDeckAdded(success: Boolean) {
            hideLoadingDialogAndRun(ADD_DECK_DIALOG_TAG) {
                if (success) {
                    if (deck?.public == true) {
                        view?.showPublicDeckSubmittedMessage()
                    } else {
                        view?.backToHome()
                    }
                } else {
                    context?.let {
                        view?.showError(it.getString(R.string.flat_creating_deck_failed))
                    }
                }
            }
        }

        // A successful removal always returns home, whether the deck was public or private.
        override fun onDeckRemoved(success: Boolean) {
            hideLoadingDialogAndRun(REMOVE_DECK_DIALOG_TAG) {
                if (success) {
                    view?.backToHome()
                } else {
                    context?.let {
                        view?.showError(it.getString(R.string.flat_removing_deck_failed))
                    }
                }
            }
        }

        override fun onDeckChangesSaved(success: Boolean) {
            hideLoadingDialogAndRun(EDIT_DECK_DIALOG_TAG) {
                if (success) {
                    if (deck?.public == true) {
                        view?.showPublicDeckSubmittedMessage()
                    } else {
                        view?.backToHome()
                    }
                } else {
                    context?.let {
                        view?.showError(it.getString(R.string.flat_editing_deck_failed))
                    }
                }
            }
        }
    }

    init {
        // Every category except the one named "all" can be chosen for the deck.
        selectableCategories =
            CategoryModel.CATEGORIES.values.filter { it.name != "all" }
        // Only the first six categories are shown in the grid
        gridCategories =
            CategoryModel.CATEGORIES.values.filterIndexed { index, _ -> index < 6 }
    }

    override fun onStart() {
        super.onStart()
        val authenticatedEvent = getStickyEvent(AuthenticatedEvent::class.java)
        if (authenticatedEvent != null) {
            authSecurityContexts = authenticatedEvent.securityContexts
        }
        // Paired with unsubscribe in onStop, so interactor results only reach the view while the
        // presenter is started.
        decksInteractor.subscribeListener(editDeckInteractorListener)
        view?.let { confirmDeckView ->
            confirmDeckView.updatePublishable(
                hasOnlySafeSources(),
                deck?.approvalStatus == "pending"
            )
            confirmDeckView.setSourcesCount(getSourceCount(), getExtraCount())
            confirmDeckView.setGridCategories(gridCategories)
            confirmDeckView.setSelectableCategoriesForDeck(selectableCategories)
            deck?.let { confirmDeckView.setDeck(it) }
        }
        // A non-empty id means an existing deck is being edited rather than a new one confirmed.
        val deckId = deck?.id
        if (deckId != null && deckId.isNotEmpty()) {
            val currentDecksCount = referredDecks?.size
            val alreadyLoadedDecksCount = deck?.referredDecks?.size
            // Reload referred decks when the loaded set doesn't match the deck's list
            if (currentDecksCount != alreadyLoadedDecksCount) {
                // For example, if the deck lists 3 referred ids but only 2 decks are loaded, the
                // decks are requested again. If both lists are null, both counts are null and no
                // request is made.
                view?.showProgress()
                requestReferredDecks()
            }
            view?.setToolbarTitle(if (deck?.public == true) R.string.flat_edit_public_deck else R.string.flat_edit_private_deck)
        }
        // The default title comes from the single referred deck, which also supplies the category.
        // Only when that doesn't apply does a deck with exactly one source take that source's
        // name.
        if (referredDecks != null && referredDecks!!.size == 1) {
            referredDecks?.let {
                view?.setDefaultNameToTitle(it.first().title)
                view?.updateSelectableCategory(it.first().categoryName)
            }
        } else if (deck != null && deck!!.sources != null && deck!!.sources.size == 1) {
            deck?.let {
                view?.setDefaultNameToTitle(it.sources.values.first().name)
            }
        }
        updateDoneButtonState()
    }

    override fun onStop() {
        decksInteractor.unsubscribe()
        // Resetting the id means a reply to a request sent before stopping no longer matches and
        // is dropped.
        referredDecksRequestId = 0
        super.onStop()
    }

    override fun onDestroy() {
        decksInteractor.dispose()
        super.onDestroy()
    }

    fun onPublicMessageDialogShown() {
        view?.backToHome()
    }

    /**
     * Publicity changes the done-button rule, because a public deck also needs a category.
     */
    fun onChangePublic(isPublic: Boolean) {
        if (deck != null) {
            deck!!.public = isPublic
        }
        updateDoneButtonState()
    }

    fun removeSourceFromDeck(index: Int, source: SourceModel) {
        removeSource(source)
        view?.let { confirmDeckView ->
            confirmDeckView.removeSource(index)
            confirmDeckView.setSourcesCount(getSourceCount(), getExtraCount())
            // Removing a notSafe source can make the deck publishable again.
            confirmDeckView.updatePublishable(
                hasOnlySafeSources(),
                deck?.approvalStatus == "pending"
            )
        }
        updateDoneButtonState()
    }

    fun onCategoryForDeckSelected(category: CategoryModel) {
        val deck = deck
        if (deck != null) {
            // Selecting the current category again clears it
            if (deck.categoryName != category.name) {
                deck.categoryName = category.name
            } else {
                deck.categoryName = ""
            }
            // The title default is replaced with the category's title even when the selection just
            // cleared the category.
            context?.let {
                view?.setDefaultNameToTitle(category.getCategoryTitle(it))
            }
            view?.updateSelectableCategory(deck.categoryName)
        }
        updateDoneButtonState()
    }

    fun onDoneButtonClick() {
        val deck = deck
        if (deck != null) {
            // Anonymous users can't submit public decks. The method returns before any loading
            // dialog is shown.
            if (deck.public &&
                authSecurityContexts != null &&
                AuthenticationHelpers.isAnonymous(authSecurityContexts!!)
            ) {
                view?.showDeckPublicityRestriction()
                return
            }
            referredDecks?.let { decks ->
                deck.referredDecks = ArrayList(decks.map { it.id })
                decksInteractor.addDeck(UserDeckModel(deck, "custom", true))
            }
            view?.showLoadingDialog(ADD_DECK_DIALOG_TAG)
        }
    }

    fun onSaveButtonClick() {
        val deck = deck
        // Same flow as onDoneButtonClick, but it calls updateDeck and uses the edit dialog tag, so
        // onDeckChangesSaved closes the dialog.
        if (deck != null) {
            if (deck.public &&
                authSecurityContexts != null &&
                AuthenticationHelpers.isAnonymous(authSecurityContexts!!)
            ) {
                view?.showDeckPublicityRestriction()
                return
            }
            referredDecks?.let { decks ->
                deck.referredDecks = ArrayList(decks.map { it.id })
                decksInteractor.updateDeck(UserDeckModel(deck, "custom", true))
            }
            view?.showLoadingDialog(EDIT_DECK_DIALOG_TAG)
        }
    }

    fun onDeckNameChanged(name: String) {
        if (deck != null) {
            deck!!.title = name
        }
        updateDoneButtonState()
    }

    fun onTopSourcesAndDecksCategoryClick(category: CategoryModel) {
        view?.showTopSourcesAndDeck(category)
    }

    fun onDeleteButtonClick() {
        val deck = deck
        if (deck != null) {
            // The view is told whether the deck is public, so it can word the confirmation to
            // match.
            view?.showRemoveConfirmation(deck.public)
        }
    }

    fun onInfoButtonClicked() {
        view?.showInfoMessage()
    }

    fun onRemoveConfirmed() {
        if (deck != null) {
            val deckModelId = deck!!.id
            if (deckModelId != null) {
                decksInteractor.removeDeck(deckModelId)
            }
        }
        // Uses the remove tag, which onDeckRemoved later hides.
        view?.showLoadingDialog(REMOVE_DECK_DIALOG_TAG)
    }

    fun onEventMainThread(event: SocialDecksResultEvent) {
        // Drops replies to stale requests and replies that arrive after onStop.
        if (event.requestIdentity != referredDecksRequestId) {
            return
        }
        when (event.status) {
            SocialBaseEvent.STATUS_LOADED -> {
                // Wrapping the decks in a HashSet removes duplicates before the referred decks are
                // replaced.
                post(UpdateReferredDecksEvent(HashSet(event.decks)))
                view?.hideProgress()
            }

            SocialBaseEvent.STATUS_FAILED -> {
                view?.hideProgress()
                context?.let {
                    view?.showError(it.getString(R.string.flat_decks_request_error))
                }
            }

            // An authorization failure is reported with the same generic error as any other failed
            // request.
            SocialBaseEvent.STATUS_NOT_AUTHORIZED -> {
                view?.hideProgress()
                context?.let {
                    view?.showError(it.getString(R.string.flat_decks_request_error))
                }
            }
        }
    }

    // True when none of the deck's sources is marked as not safe
    private fun hasOnlySafeSources(): Boolean {
        var hasNotSafeSource = false
        // A null deck or null sources map counts as safe.
        if (deck != null && deck!!.sources != null) {
            for (source in deck!!.sources.values) {
                if (source.notSafe) {
                    hasNotSafeSource = true
                    break
                }
            }
        }
        return !hasNotSafeSource
    }

    private fun requestReferredDecks() {
        // Ids come from a shared atomic counter, so each request gets a new id and earlier replies
        // stop matching.
        referredDecksRequestId = NetworkingConstants.nextId.incrementAndGet()
        // Filter decks whose id is one of the deck's referred deck ids
        val filterExpression = "_id:\$in:" + deck?.referredDecks?.joinToString(":")
        // For referred ids ["a", "b"], the filter becomes "_id:$in:a:b".
        val parameters = ApiCollectionParameters(-1, -1, null, null, filterExpression)
        post(ListDecksRequestEvent(referredDecksRequestId, parameters, ""))
    }

    private fun hideLoadingDialogAndRun(tag: String, action: (() -> Unit)?) {
        // Handler() uses the current thread's Looper. The action runs 200 ms later, after the
        // tagged dialog is hidden.
        Handler().postDelayed({
            view?.hideLoadingDialog(tag)
            action?.invoke()
        }, 200L)
    }

    /**
     * Example: a private deck titled "News" with no category and 2 sources is enabled. Making it
     * public disables the button until a category is picked. An empty title or no sources always
     * disables it.
     */
    private fun updateDoneButtonState() {
        var isEnabled = false
        val deck = deck
        if (deck != null && deck.title.isNotEmpty() &&
            (deck.categoryName.isNotEmpty() || !deck.public) &&
            deck.sources.isNotEmpty()
        ) {
            isEnabled = true
        }
        view?.updateDoneButtonState(isEnabled)
    }

    companion object {
        /**
         * Separate tags let each listener callback hide exactly the loading dialog its action
         * opened.
         */
        private const val ADD_DECK_DIALOG_TAG = "ADD_DECK_DIALOG_TAG"
        private const val EDIT_DECK_DIALOG_TAG = "EDIT_DECK_DIALOG_TAG"
        private const val REMOVE_DECK_DIALOG_TAG = "REMOVE_DECK_DIALOG_TAG"
    }
}
