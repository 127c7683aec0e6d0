/*
 * Presenter for the comment input bar that turns taps, focus and text changes into commands for
 * CommentsInputView. Five actions go through requestCommentWrites, which fetches security scopes
 * from ProfileInteractor and runs the action only when canComment is true; otherwise the linking
 * accounts dialog is shown. The chosen reaction lives in the emotion field, set by onChangeEmotion
 * and cleared by onSmileClick, and goes out with each sent message.
 */
package com.bravebex.evry.presentation.comments

import android.widget.EditText
import com.arellomobile.mvp.InjectViewState
import com.bravebex.auth.interactors.ProfileInteractor
import com.bravebex.evry.model.interactors.UserInteractor
import com.bravebex.evry.presentation.base.BaseMoxyPresenter
import com.bravebex.evry.presentation.base.ErrorHandler
import com.bravebex.main.toObservable
import javax.inject.Inject

@InjectViewState
class CommentsInputPresenter @Inject constructor(private val userInteractor: UserInteractor,
                                                 private val profileInteractor: ProfileInteractor,
                                                 errorHandler: ErrorHandler)
    : BaseMoxyPresenter<CommentsInputView>(errorHandler) {

    /**
     * Maximum number of friend suggestions asked for per mention query.
     */
    private val mentionsLimit = 30
    /**
     * Selected reaction; null or empty means none.
     */
    var emotion: String? = null

    fun onSmileClick() {
        requestCommentWrites({
            // The smile button toggles: with no reaction it opens the popup, with one it clears it
            // and updates the view.
            if (emotion.isNullOrEmpty()) {
                viewState.showEmotionsPopup(emotion)
                viewState.setEmotionSelected()
            } else {
                emotion = null
                viewState.setEmotion(emotion)
            }
        }, null)
    }

    fun onMessageSend(message: String) {
        val viewState = viewState
        requestCommentWrites({
            // An empty message only clears the input and is never sent.
            if (message.isEmpty()) {
                viewState.clear()
            } else {
                viewState.sendMessage(message, emotion)
            }
        }, null)
    }

    fun onChangeEmotion(reactionType: String?) {
        emotion = reactionType
        viewState.setEmotion(reactionType)

        // Only a cleared reaction resets the button to normal; a chosen one leaves it in the
        // selected state.
        if (reactionType == null) {
            viewState.setEmotionNormal()
        }
    }

    fun onMentionClick(isFriendsListShowing: Boolean) {
        val viewState = viewState
        requestCommentWrites({
            // The mention button toggles: if suggestions are showing it closes them, else it
            // starts suggesting.
            if (isFriendsListShowing) {
                viewState.hideFriends()
                viewState.stopSuggestFriends()
            } else {
                viewState.startSuggestFriends()
            }
        }, null)
    }

    fun onCloseMentions() {
        viewState.stopSuggestFriends()
        viewState.hideFriends()
    }

    fun requestFriends(query: String) {
        requestCommentWrites({
            // Asks for at most mentionsLimit (30) matches for the query and passes them to
            // showMatchedFriends.
            userInteractor.getSuggestedFriendsForMention(query, mentionsLimit).compositeSubscribe(
                    {
                        friends ->
                        viewState.showMatchedFriends(friends)
                    })
        }, null)
    }

    fun onInputFocusChanged(hasFocus: Boolean) {
        val viewState = viewState
        requestCommentWrites({
            viewState.setInputFocus(hasFocus)
        }, {
            if (hasFocus) {
                viewState.clearFocus()
                viewState.showLinkingAccountsDialog()
            }
        })
    }

    fun observeQueryText(editText: EditText) {
        // The send button follows the text: typing "a" activates it, deleting back to empty
        // deactivates it.
        editText.toObservable().compositeSubscribe(
                {
                    query ->
                    if (query.isNotEmpty()) {
                        viewState.setSendButtonActive()
                    } else {
                        viewState.setSendButtonInactive()
                    }
                }
        )
    }


    // Runs onCanComment when the user may comment; otherwise runs onCannotComment,
    // or shows the linking accounts dialog when none is given.
    private fun requestCommentWrites(onCanComment: () -> Unit,
                                     onCannotComment: (() -> Unit)?) {
        profileInteractor.requestSecurityScopes {
            securityScopes ->
            if (securityScopes.canComment) {
                onCanComment()
            } else {
                onCannotComment?.invoke() ?: viewState.showLinkingAccountsDialog()
            }
        }
    }

    fun onDismissEmotions() {
        // Closing the popup without a pick leaves emotion null, so the button returns to normal.
        if (emotion == null) {
            viewState.setEmotionNormal()
        }
    }
}
