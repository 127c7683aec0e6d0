/*
 * Declares the view calls for the sliding panel. Its own methods use AddToEndSingleStrategy,
 * except setResourceId, which uses SingleStateStrategy.
 */
package com.bravebex.evry.presentation.socialpanel

import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy
import com.arellomobile.mvp.viewstate.strategy.SingleStateStrategy
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType
import com.bravebex.evry.presentation.base.BaseMoxyView

@StateStrategyType(value = AddToEndSingleStrategy::class)
interface SocialSlidingView: BaseMoxyView {
    fun showRefresh()
    fun disableExpandableState()
    @StateStrategyType(SingleStateStrategy::class)
    fun setResourceId(resourceId: String)
}
