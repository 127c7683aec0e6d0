/*
 * Drives a message input view. It tracks the chosen emotion and a time position, checks commenting
 * actions against the profile's comment scope, fetches friend suggestions for mentions and
 * switches the send button as the text changes. Most user actions go through
 * withCommentPermission, and Rx subscriptions collect in one CompositeDisposable.
 */
package com.bravebex.flat.presenters

import android.os.Bundle
import android.widget.EditText
import com.bravebex.auth.interactors.ProfileInteractor
import com.bravebex.basevr.utils.FdLog
import com.bravebex.evry.model.interactors.UserInteractor
import com.bravebex.flat.views.MessageInputView
import com.bravebex.main.BaseMvpLayoutPresenter
import com.bravebex.main.toObservable
import io.reactivex.disposables.CompositeDisposable
import org.jetbrains.anko.bundleOf
import javax.inject.Inject

class MessageInputPresenter @Inject constructor(
    private val usersInteractor: UserInteractor,
    private val profileInteractor: ProfileInteractor
) : BaseMvpLayoutPresenter<MessageInputView>() {

    companion object {
        /**
         * Sentinel for "no time position"; when timePosition equals it, updateTimePositionView
         * hides the position view instead of showing it.
         */
        const val TIME_POSITION_EMPTY: Long = -1L
    }

    var emotion: String? = null

    /**
     * Each assignment pushes the value to the view at once; with no view attached nothing is shown
     * until onVisibleToWindow applies it again.
     */
    var timePosition: Long = TIME_POSITION_EMPTY
        set(value) {
            field = value
            updateTimePositionView()
        }

    private val disposables = CompositeDisposable()
    private val suggestedFriendsLimit = 30

    override fun onVisibleToWindow() {
        super.onVisibleToWindow()

        // Applies the stored presenter state to the view each time it becomes visible.
        view?.run {
            setEmotion(emotion)
            setEmotionNormal()
        }
        updateTimePositionView()
    }
    override fun onDetachedFromWindow() {
        // clear, unlike dispose, keeps the composite usable, so subscriptions added after a later
        // reattach are still tracked.
        disposables.clear()

        super.onDetachedFromWindow()
    }


    override fun onSaveInstanceState(): Bundle {
        // Only the emotion is saved, under the same reactionType key that onRestoreInstanceState
        // reads back.
        return bundleOf(
            "reactionType" to emotion
        )
    }

    override fun onRestoreInstanceState(state: Bundle?) {
        super.onRestoreInstanceState(state)

        if (state != null) {
            emotion = state.getString("reactionType")
        }
    }

    fun onSmileClick() {
        view?.let { view ->
            withCommentPermission({
                // Works as a toggle: with no emotion chosen it opens the popup and marks the
                // button selected; with one chosen it clears it, so the view gets
                // setEmotion(null).
                if (emotion.isNullOrEmpty()) {
                    view.run {
                        showEmotionsPopup(emotion)
                        setEmotionSelected()
                    }
                } else {
                    emotion = null
                    view.setEmotion(emotion)

                }
            })
        }
    }

    fun onMessageSend(message: String) {
        view?.let { view ->
            withCommentPermission({
                // An empty message is never sent and only clears the view; otherwise the current
                // emotion, possibly null, goes with the text.
                if (message.isEmpty()) {
                    view.clear()
                } else {
                    view.sendMessage(message, emotion)
                }
            })
        }
    }

    fun onChangeEmotion(reactionType: String?) {
        emotion = reactionType
        view?.setEmotion(emotion)

        if (reactionType == null) {
            view?.setEmotionNormal()
        }
    }

    fun onMentionClick(isFriendsListShowing: Boolean) {
        view?.let { view ->
            withCommentPermission({
                // The caller's flag sets the direction: a showing list is hidden and suggestions
                // stop, otherwise suggestions start.
                if (isFriendsListShowing) {
                    view.hideFriends()
                    view.stopSuggestFriends()
                } else {
                    view.startSuggestFriends()
                }

            })
        }
    }

    fun onCloseMentions() {
        view?.stopSuggestFriends()
        view?.hideFriends()
    }

    fun requestFriends(query: String) {
        // Suggestions are fetched only when commenting is allowed; errors are just logged.
        withCommentPermission({
            disposables.add(usersInteractor
                .getSuggestedFriendsForMention(query, suggestedFriendsLimit)
                .subscribe({ friends ->
                    view?.showMatchedFriends(friends)
                }, {
                    FdLog.d("requestFriends throws an error ${it.message}")
                }))
        })
    }

    fun onInputFocusChanged(hasFocus: Boolean) {
        view?.let { view ->
            withCommentPermission({
                view.setInputFocus(hasFocus)
            }, {
                if (hasFocus) {
                    view.run {
                        clearFocus()
                        showLinkingAccountsDialog()
                    }
                }
            })
        }
    }

    fun observeQueryText(editText: EditText) {
        disposables.add(editText
            .toObservable()
            .subscribe({ query ->
                view?.run {
                    // For example, typing one character activates the button and deleting it
                    // deactivates it again.
                    if (query.isNotEmpty()) {
                        setSendButtonActive()
                    } else {
                        setSendButtonInactive()
                    }
                }
            }, {
                FdLog.d("observeQueryText throws an error ${it.message}")

            }))
    }


    /**
     * onAllowed runs when canComment is true; otherwise onDenied runs if given, or else the view
     * shows the linking-accounts dialog.
     */
    private fun withCommentPermission(
        onAllowed: () -> Unit,
        onDenied: (() -> Unit)? = null
    ) {
        profileInteractor.requestSecurityScopes { scopes ->
            when {
                scopes.canComment -> {
                    onAllowed()

                }
                onDenied == null -> {
                    view?.showLinkingAccountsDialog()
                }
                else -> onDenied()
            }
        }
    }

    private fun updateTimePositionView() {
        view?.run {
            if (timePosition == TIME_POSITION_EMPTY) {
                hideTimePosition()
            } else {
                setTimePosition(timePosition)
            }
        }
    }

    fun onDismissEmotions() {
        // The popup marked the button selected; if it closes with no emotion picked, the button
        // goes back to normal.
        if (emotion == null) {
            view?.setEmotionNormal()
        }
    }
}
