package com.bravebex.evry.components.socialbar

import android.util.ArrayMap

import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType
import com.bravebex.evry.presentation.base.BaseMoxyView

/**
 * Every method below not annotated otherwise inherits this strategy, so each such view call is queued
 * and replayed to views that attach later, keeping only its latest invocation.
 */
@StateStrategyType(value = AddToEndSingleStrategy::class)
interface SocialBarView : BaseMoxyView {
    fun setEmotion(emotion: String)

    fun setRating(value: Int)

    fun setCommentsCount(commentCount: Int)

    fun setBookmarkState(isBookmarked: Boolean)

    fun showEmotionsPopup(myReaction: String, reactions: ArrayMap<String, Int>)

    @StateStrategyType(value = OneExecutionStateStrategy::class)
    fun showComments()

    fun showBookmarkResult(isSuccess: Boolean)

    @StateStrategyType(value = OneExecutionStateStrategy::class)
    fun shareResource()

    @StateStrategyType(value = OneExecutionStateStrategy::class)
    fun showMenu()

    @StateStrategyType(value = OneExecutionStateStrategy::class)
    fun showLinkingAccountsDialog()

    fun showRefresh()

    @StateStrategyType(value = OneExecutionStateStrategy::class)
    fun refresh()

    fun showProgress()

    fun hideProgress()
}
