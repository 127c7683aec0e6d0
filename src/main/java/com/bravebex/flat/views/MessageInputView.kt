/*
 * View contract for message input: the presenter drives the emotion choice, the send and mention
 * button states, friend suggestions, the keyboard and focus, and a time position; sendMessage
 * passes the text with a reaction type.
 */
package com.bravebex.flat.views

import com.bravebex.evry.model.data.local.entity.User
import com.bravebex.main.BaseMvpView

interface MessageInputView : BaseMvpView {
    fun showEmotionsPopup(reactionType: String?)
    fun setEmotionSelected()
    fun setEmotionNormal()
    /**
     * Accepts a null reactionType, as showEmotionsPopup and sendMessage also do.
     */
    fun setEmotion(reactionType: String?)
    fun setSendButtonActive()
    fun setSendButtonInactive()
    fun setMentionButtonActive()
    fun setMentionButtonInactive()
    fun startSuggestFriends()
    fun stopSuggestFriends()
    fun showMatchedFriends(friends: List<User>)
    fun showSearchFriendsNoMatching()
    fun showFriends()
    fun hideFriends()
    fun showKeyboard()
    fun hideKeyboard()
    fun sendMessage(message: String, reactionType: String?)
    fun showLinkingAccountsDialog()
    fun showProfile(profileUserId: String)
    fun clear()
    fun clearFocus()
    fun setInputFocus(hasFocus: Boolean)
    fun setTimePosition(position: Long)
    fun hideTimePosition()
}
