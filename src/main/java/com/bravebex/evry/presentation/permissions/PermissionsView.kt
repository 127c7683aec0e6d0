/*
 * Declares the commands PermissionsPresenter sends to its screen. They default to AddToEndSingle
 * replay, but permission requests use SkipStrategy and are not replayed.
 */
package com.bravebex.evry.presentation.permissions

import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy
import com.arellomobile.mvp.viewstate.strategy.SkipStrategy
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType
import com.bravebex.evry.presentation.base.BaseMoxyView

@StateStrategyType(AddToEndSingleStrategy::class)
interface PermissionsView : BaseMoxyView {
    fun openPermissionsSettings()

    @StateStrategyType(SkipStrategy::class)
    fun requestPermission(permission: Array<String>, code: Int)
}
