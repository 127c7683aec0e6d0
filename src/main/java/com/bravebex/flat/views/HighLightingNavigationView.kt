/*
 * View contract for step navigation: the presenter supplies the SelectionModel states, marks the
 * current one, enables the next button, and shows the bad-connection, empty, info, preview or
 * retry state, or finishes.
 */
package com.bravebex.flat.views

import com.bravebex.flat.models.SelectionModel
import com.bravebex.main.BaseMvpView

interface HighLightingNavigationView : BaseMvpView {
    fun setStates(states: List<SelectionModel>)
    fun clearSelection()
    /**
     * hasNext is true when another state follows the given one.
     */
    fun setCurrentState(state: SelectionModel, hasNext: Boolean)
    fun showBadConnection()
    fun showEmpty()
    fun showInfo()
    fun showPreview()
    fun setNextButtonEnable(enable: Boolean)
    fun finish()
    fun setRetry()
}
