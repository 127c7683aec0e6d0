/*
 * Declares the view calls for the profile screen and the Moxy strategy each call is stored under.
 */
package com.bravebex.evry.presentation.profile

import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy
import com.arellomobile.mvp.viewstate.strategy.SkipStrategy
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType
import com.bravebex.evry.presentation.base.BaseMoxyView
import com.bravebex.infrastructure.IAppTransitions
import com.bravebex.networking.model.ProfileItem

/**
 * AddToEndSingleStrategy is the default for methods without their own annotation, here
 * showAnonymous and showProfile.
 */
@StateStrategyType(value = AddToEndSingleStrategy::class)
interface MyProfileView : BaseMoxyView {

    fun showAnonymous()

    fun showProfile(profile: ProfileItem)

    /**
     * The dialogs and the VR shell transition use SkipStrategy, so they are never replayed.
     */
    @StateStrategyType(value = SkipStrategy::class)
    fun showLoginDialog()

    @StateStrategyType(value = SkipStrategy::class)
    fun showLinkingAccountsDialog()

    @StateStrategyType(value = SkipStrategy::class)
    fun openVrShell(transitions: IAppTransitions)

}
