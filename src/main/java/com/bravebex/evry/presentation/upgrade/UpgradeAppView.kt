/*
 * Declares no commands beyond BaseMoxyView; AddToEndSingleStrategy replays only the latest call of
 * each command to a reattached view.
 */
package com.bravebex.evry.presentation.upgrade

import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType
import com.bravebex.evry.presentation.base.BaseMoxyView

@StateStrategyType(AddToEndSingleStrategy::class)
interface UpgradeAppView : BaseMoxyView
