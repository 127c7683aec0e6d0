/*
 * Declares the one screen-specific call the presenter makes; the showError calls come from
 * BaseMoxyView. The strategy annotation makes the view state keep only the latest list.
 */
package com.bravebex.evry.presentation.quick_add_deck

import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType
import com.bravebex.evry.presentation.base.BaseMoxyView
import com.bravebex.networking.services.models.sources.SourceModel

@StateStrategyType(AddToEndSingleStrategy::class)
interface QuickAddDeckSourceDomainSourcesView : BaseMoxyView {

    fun showSources(results: List<SourceModel>)
}
