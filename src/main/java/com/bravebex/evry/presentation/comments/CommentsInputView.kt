/*
 * Declares the calls a presenter makes on the comment input UI, with Moxy strategy annotations
 * that decide how each call is queued and replayed to views that attach later.
 */
package com.bravebex.evry.presentation.comments

import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy
import com.arellomobile.mvp.viewstate.strategy.SingleStateStrategy
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType
import com.bravebex.evry.model.data.local.entity.User
import com.bravebex.evry.presentation.base.BaseMoxyView

/**
 * This default applies to every method without its own annotation, and a method-level annotation
 * overrides it.
 */
@StateStrategyType(AddToEndSingleStrategy::class)
interface CommentsInputView : BaseMoxyView {

    fun showEmotionsPopup(reactionType: String?)

    fun setEmotion(reactionType: String?)

    fun setEmotionSelected()

    fun setEmotionNormal()

    /**
     * Runs once on a view and is not replayed when a view attaches again.
     */
    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showKeyboard()

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun hideKeyboard()

    fun showReplyBar(userId: String, displayName: String, text: String)

    fun hideReplyBar()

    fun sendMessage(message: String, reactionType: String?)

    fun showFriends()

    fun hideFriends()

    fun stopSuggestFriends()

    fun startSuggestFriends()

    fun showSearchFriendsNoMatching()

    fun showMatchedFriends(friends: List<User>)

    fun showProfile(userId: String)

    fun showLinkingAccountsDialog()

    /**
     * Wipes the saved queue before being stored, so no earlier call is replayed after it.
     */
    @StateStrategyType(SingleStateStrategy::class)
    fun clear()

    fun clearFocus()

    fun setMentionButtonActive()

    fun setMentionButtonInactive()

    fun setInputFocus(hasFocus: Boolean)

    fun setSendButtonActive()

    fun setSendButtonInactive()
}
