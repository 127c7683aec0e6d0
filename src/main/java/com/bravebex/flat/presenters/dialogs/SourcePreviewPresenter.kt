/*
 * Drives a dialog that previews a deck's resources: pages come from DeckInteractor through a
 * listener, are added to deckUi and then passed to the view. deckUi must be set before onStart, or
 * nothing loads and loaded pages are dropped. The interactor is initialized in onCreate, the
 * listener is registered in onStart and removed in onStop, and the interactor is disposed in
 * onDestroy. The positive button returns the deck's first source and the neutral button asks for a
 * new feed; both then close the dialog.
 */
package com.bravebex.flat.presenters.dialogs

import android.content.Context
import com.afollestad.materialdialogs.DialogAction
import com.bravebex.flat.interactors.DeckInteractor
import com.bravebex.flat.models.DeckUiModel
import com.bravebex.flat.models.SourceResourceList
import com.bravebex.flat.views.dialogs.SourcePreviewView
import com.bravebex.main.BaseMvpPresenter
import com.bravebex.main.IDialogPresenter
import javax.inject.Inject

class SourcePreviewPresenter @Inject constructor(
        private val deckInteractor: DeckInteractor
) : BaseMvpPresenter<SourcePreviewView>(),
        IDialogPresenter {
    /**
     * Holds the deck and the resources loaded so far; it outlives stop and start, so a restarted
     * dialog can reuse the loaded items.
     */
    var deckUi: DeckUiModel? = null

    override fun onAny(action: DialogAction) {
        super<IDialogPresenter>.onAny(action)
    }

    override fun onCancel() {
        super<IDialogPresenter>.onCancel()
    }

    override fun onDismiss() {
        super<IDialogPresenter>.onDismiss()
    }

    override fun onNegative() {
        super<IDialogPresenter>.onNegative()
    }

    override fun onCreate(context: Context) {
        super.onCreate(context)
        deckInteractor.initialize()
    }

    override fun onStart() {
        deckInteractor.subscribe(object : DeckInteractor.DeckLoadingListener {
            override fun onPartiallyLoaded(list: SourceResourceList) {
                this@SourcePreviewPresenter.view?.hideProgress()
                when {
                    // An empty page shows the empty state and leaves deckUi unchanged.
                    list.items.isEmpty() -> this@SourcePreviewPresenter.view?.showEmpty()
                    else -> {
                        deckUi?.apply {
                            addList(list)
                            this@SourcePreviewPresenter.view?.setResources(items)
                        }
                    }
                }
            }

            override fun onError() {
                this@SourcePreviewPresenter.view?.showError()
            }

            override fun onCompletelyLoaded() {}
        })

        // Loads only when deckUi exists and has no items; a null deckUi gives null rather than
        // true, so nothing loads.
        if (deckUi?.items?.isEmpty() == true) {
            loadDeck()
        }
    }

    override fun onStop() {
        deckInteractor.unsubscribe()
        super.onStop()
    }

    override fun onDestroy() {
        deckInteractor.dispose()
        super.onDestroy()
    }

    override fun onPositive() {
        super<IDialogPresenter>.onPositive()
        // Only the first entry of the sources map is returned; with no sources nothing is sent,
        // but the dialog still closes.
        deckUi?.deck?.sources?.values?.firstOrNull()?.let {
            view?.responseWithSource(it)
        }
        view?.dismiss()
    }

    override fun onNeutral() {
        super<IDialogPresenter>.onNeutral()
        view?.responseCreatingNewFeed()
        view?.dismiss()
    }

    /**
     * The lists are cleared first so that reloaded items are not added to the old ones.
     */
    fun clearAndRequest() {
        deckUi?.clearLists()
        loadDeck()
    }

    private fun loadDeck() {
        // The request is reset even when deckUi is null, but the load itself needs deckUi.
        deckInteractor.resetRequest()
        deckUi?.let {
            deckInteractor.loadDeck(it.deck, 1, true)
        }
    }
}
