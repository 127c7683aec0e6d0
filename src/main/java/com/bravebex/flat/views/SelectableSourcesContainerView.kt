/*
 * Declares what a presenter can ask of a screen that hosts selectable sources: a status bar
 * listing the chosen sources, a deck confirmation step and a bottom sheet that can expand or
 * collapse.
 */
package com.bravebex.flat.views

import com.bravebex.main.BaseMvpView
import com.bravebex.networking.services.models.sources.SourceModel

interface SelectableSourcesContainerView : BaseMvpView {
    fun showConfirmDeckFragment(isChecked: Boolean)
    fun addSourceToStatusBar(source: SourceModel)
    fun removeSourceFromStatusBar(source: SourceModel)
    /**
     * This overload removes a source by its index rather than by its model; Kotlin picks the
     * variant from the argument type.
     */
    fun removeSourceFromStatusBar(position: Int)
    fun setSourcesToStatusBar(sources: ArrayList<SourceModel>)
    fun setStatusBarVisibility(isMultiSelectionModeOn: Boolean, selectedCount: Int)
    fun updateDeckSourcesBarHeader(selected: Int, left: Int)
    fun backProcess()
    fun expandBottomSheet()
    fun collapseBottomSheet(triggerCallBack: Boolean)
}
