/*
 * Declares the calls a presenter can make on the social URL viewer screen and, through Moxy
 * annotations, how the generated view state keeps each one for replay.
 */
package com.bravebex.evry.presentation.browser

import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType
import com.bravebex.evry.presentation.base.BaseMoxyView
import com.bravebex.networking.pulse.services.data.ResourceModel

import java.util.HashSet

/**
 * AddToEndSingleStrategy applies to every method here without its own annotation, so the view
 * state keeps the latest call of each for views that attach later.
 */
@StateStrategyType(AddToEndSingleStrategy::class)
interface SocialUrlViewerView : BaseMoxyView {
    fun onResourceLoaded(resourceId: String)
    fun showUrl(url: String)

    /**
     * The four methods marked OneExecutionStateStrategy run once and are not replayed to views
     * that attach afterwards.
     */
    @StateStrategyType(OneExecutionStateStrategy::class)
    fun loadUrl(url: String)

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showBookmarkSaved()

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showBookmarkFailed()

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showPrivateSaves()

    fun showAppBar()
    fun hideAppBar()
    fun showBottomBar()
    fun hideBottomBar()
    fun showBadConnection()
    fun showStealthMode()
    fun showShare(item: ResourceModel)
    fun setDomainsBlackList(blackList: HashSet<String>)
    fun onResourceLoadingFailed()
    fun showContextMenu()
    fun showCommentsPanel(resourceId: String, commentId: String?)
}
