package com.bravebex.evry.presentation.settings

import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType
import com.bravebex.evry.presentation.base.BaseMoxyView

/**
 * Unless marked otherwise, Moxy keeps only the latest call of each method, replaying it when a view reattaches.
 */
@StateStrategyType(AddToEndSingleStrategy::class)
interface SettingsView : BaseMoxyView {
    fun enablePushNotifications(enable: Boolean)
    fun showAnonymous()
    fun showSignedIn()
    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showSignInDialog()
}
