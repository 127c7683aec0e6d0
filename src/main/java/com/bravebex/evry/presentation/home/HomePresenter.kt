/*
 * Loads the user's decks for the home screen and turns taps from HomeFragment into refreshes,
 * menus and navigation. On first attach it shows progress, observes the stored decks, mapping each
 * emission to DeckUiModel, starts a server refresh and then picks at most one startup prompt.
 * Progress is hidden by whichever comes first: a deck emission, the refresh finishing, or the
 * refresh failing.
 */
package com.bravebex.evry.presentation.home

import com.arellomobile.mvp.InjectViewState
import com.bravebex.auth.interactors.ProfileInteractor
import com.bravebex.evry.R
import com.bravebex.evry.model.interactors.DeckInteractor
import com.bravebex.evry.model.interactors.StartupActionsInteractor
import com.bravebex.evry.presentation.base.BaseMoxyPresenter
import com.bravebex.evry.presentation.base.ErrorHandler
import com.bravebex.flat.models.DeckUiModel
import java.io.IOException
import javax.inject.Inject
import ru.terrakok.cicerone.Router

/**
 * viewState is the recorded state object, so each call reaches the views attached later according
 * to its command's strategy.
 */
@InjectViewState
class HomePresenter @Inject constructor(private
        val router: Router, private
        val deckInteractor: DeckInteractor, private
        val startupActionsInteractor: StartupActionsInteractor, private
        val profileInteractor: ProfileInteractor, errorHandler: ErrorHandler) : BaseMoxyPresenter<HomeView>(errorHandler) {

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        // This command uses SkipStrategy and is not replayed, while hideProgress is stored, so a
        // view that attaches late does not get stuck showing progress.
        viewState.showProgress()
        // The stored decks are shown as they change; a refresh below brings the server's list in.
        deckInteractor.observeUserDecks().compositeSubscribe({ decks ->
            viewState.hideProgress()
            viewState.setItems(decks.map { DeckUiModel(it) })
        })
        refreshDecks()
        showStartupPrompt()
    }

    // At most one prompt per start: the rate prompt first, then the survey, then account linking
    // for an anonymous user.
    private fun showStartupPrompt() {
        when {
            startupActionsInteractor.isRateAppShowNeeded() -> viewState.showRateDialog()
            startupActionsInteractor.isSurveyShowNeeded() -> viewState.showSurveyDialog()
            profileInteractor.isAnonymous() -> viewState.showLinkingAccountsDialog()
        }
    }

    /**
     * Both outcomes hide progress. An IOException becomes the no-connection message, and any other
     * error shows the top snack bar in error style with the deck request message.
     */
    fun refreshDecks() {
        deckInteractor.refreshUserDecks().compositeSubscribe({ viewState.hideProgress() }, { error ->
            viewState.hideProgress()
            if (error is IOException) {
                viewState.showNoConnectionError()
            } else {
                viewState.showTopSnackBar(true, R.string.flat_decks_request_error)
            }
        })
    }

    fun onRefresh() {
        // Item state is cleared first, so the rows loaded by the refresh start fresh.
        viewState.clearAdapterState()
        refreshDecks()
    }

    fun onContextMenuClick() {
        // Only canRefresh is true, so among the header actions only refresh calls back into this
        // presenter.
        viewState.showContextMenu(false, false, true)
    }

    fun onAddDeckClick() {
        // The screen keys are plain strings, and whatever router navigation results depends on a
        // navigator that knows the same string.
        router.navigateTo("QUICK_ADD_DECK")
    }

    fun onEditDivesClick() {
        router.navigateTo("EDIT_DIVE")
    }

    fun onCreateDeckClick() {
        router.navigateTo("CREATE_DECK")
    }
}
