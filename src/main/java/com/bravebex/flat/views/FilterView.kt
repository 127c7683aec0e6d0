/*
 * View contract for a filter screen: it receives a FilterModel and emotion descriptions, refreshes
 * one reaction by position, and enables or disables the reset button.
 */
package com.bravebex.flat.views

import com.bravebex.flat.models.EmotionLayoutDescription
import com.bravebex.flat.models.FilterModel
import com.bravebex.main.BaseMvpView

interface FilterView : BaseMvpView {
    fun setFilterModel(model: FilterModel)
    fun setEmotionDescriptions(emotionDescriptions: MutableList<EmotionLayoutDescription>)
    fun updateReaction(position: Int)
    fun updateResetButtonState(isEnabled: Boolean)
}
