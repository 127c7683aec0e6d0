/*
 * Walks the user through an ordered list of selection states, where the current position is found
 * by looking up currentState in states. Next and back move one index, and next past the last state
 * finishes. A bad-connection flag takes priority over the state list when the layout becomes
 * visible, and it is cleared whenever new states are set or a retry is made.
 */
package com.bravebex.flat.presenters

import com.bravebex.flat.models.SelectionModel
import com.bravebex.flat.views.HighLightingNavigationView
import com.bravebex.main.BaseMvpLayoutPresenter

class HighLightingNavigationPresenter : BaseMvpLayoutPresenter<HighLightingNavigationView>() {

    var states: List<SelectionModel> = emptyList()
        set(value) {
            // New states imply a successful load, so the bad-connection flag is reset.
            field = value
            isBadConnection = false
            view?.setStates(field)
        }

    var currentState: SelectionModel? = null
            set(value) {
                // Equal values are skipped and null is never sent to the view. The flag tells
                // whether a next state exists: with 3 states, index 1 gives 2 < 3 (true) and index
                // 2 gives false.
                if (field != value) {
                    field = value
                    field?.let {
                        view?.setCurrentState(it, currentIndex() + 1 < states.size)
                    }
                }
            }

    var nextEnable: Boolean = false
        set(value) {
            field = value
            view?.setNextButtonEnable(nextEnable)
        }

    var isBadConnection = false

    override fun onVisibleToWindow() {
        super.onVisibleToWindow()
        if (isBadConnection) {
            view?.showBadConnection()
        } else {
            if (states.isEmpty()) {
                view?.showEmpty()
            } else {
                view?.setStates(states)
            }
        }
    }

    fun onNextClick() {
        // If currentState is null or not in states, currentIndex is -1, so next selects states[0].
        if (currentIndex() + 1 < states.size) {
            currentState = states[currentIndex() + 1]
        } else {
            view?.finish()
        }
    }

    fun onBackClick() {
        // Does nothing at the first state or when the current state is not found.
        if (currentIndex() - 1 >= 0) {
            currentState = states[currentIndex() - 1]
        }
    }

    private fun currentIndex(): Int = states.indexOf(currentState)

    fun onInfoClick() {
        view?.showInfo()
    }

    fun onPreviewClick() {
        view?.showPreview()
    }

    fun onClearClick() {
        view?.clearSelection()
    }

    fun onChangeSelection(selectionModel: SelectionModel) {
        currentState = selectionModel
    }

    fun onBadConnection() {
        isBadConnection = true
        view?.showBadConnection()
    }

    fun onRetryClick() {
        isBadConnection = false
        view?.showEmpty()
        view?.setRetry()
    }
}
