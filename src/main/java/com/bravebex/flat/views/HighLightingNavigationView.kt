package com.bravebex.flat.views

import com.bravebex.flat.models.SelectionModel
import com.bravebex.main.BaseMvpView

interface HighLightingNavigationView : BaseMvpView {
    fun setStates(states: List<SelectionModel>)
    fun clearSelection()
    /**
     * isLastItem tells the view whether the given state ends the sequence.
     */
    fun setCurrentState(state: SelectionModel, isLastItem: Boolean)
    fun showBadConnection()
    fun showEmpty()
    fun showInfo()
    fun showPreview()
    fun setNextButtonEnable(enable: Boolean)
    fun finish()
    fun setRetry()
}
