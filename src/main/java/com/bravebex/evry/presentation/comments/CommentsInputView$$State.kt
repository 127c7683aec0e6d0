/*
 * Records each call made on CommentsInputView as a command object and forwards it to every
 * attached view, so that a view attaching later can be brought to the same state by replaying the
 * saved commands. Each override builds its command and passes it to mViewCommands.beforeApply,
 * where the command's Moxy strategy decides how the saved queue changes. It then calls the same
 * method on all views in mViews, and finally calls afterApply. The inner command classes hold the
 * call's arguments and repeat the call in apply during replay. The strategy class given to each
 * command decides whether it is kept, replaced or dropped after it runs.
 */
package com.bravebex.evry.presentation.comments

import com.arellomobile.mvp.viewstate.MvpViewState
import com.arellomobile.mvp.viewstate.ViewCommand
import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy
import com.arellomobile.mvp.viewstate.strategy.SingleStateStrategy
import com.bravebex.evry.model.data.local.entity.User

/**
 * The base MvpViewState owns mViews and mViewCommands and replays the queued commands to each view
 * that attaches. This class only adds to that queue and forwards live calls.
 */
class `CommentsInputView$$State` : MvpViewState<CommentsInputView>(), CommentsInputView {

    /**
     * Stored under AddToEndSingleStrategy, so the queue keeps only the latest
     * ShowEmotionsPopupCommand together with its reactionType. For example, calling with "like"
     * and then with null leaves only the null call to be replayed.
     */
    override fun showEmotionsPopup(reactionType: String?) {
        val command = ShowEmotionsPopupCommand(reactionType)
        // This runs before the null check, so the command reaches the queue even when no view is
        // attached, and a view that attaches later receives it during replay.
        mViewCommands.beforeApply(command)
        // With no attached views the method returns here and afterApply is skipped. This matters
        // for OneExecutionStateStrategy commands: they stay queued until a view attaches instead
        // of being dropped unseen.
        if (mViews == null || mViews.isEmpty()) {
            return
        }
        for (view in mViews) {
            view.showEmotionsPopup(reactionType)
        }
        // Runs only after every view has received the call. For AddToEndSingleStrategy and
        // SingleStateStrategy commands it leaves the queue unchanged, but it removes
        // OneExecutionStateStrategy commands.
        mViewCommands.afterApply(command)
    }

    override fun setEmotion(reactionType: String?) {
        val command = SetEmotionCommand(reactionType)
        mViewCommands.beforeApply(command)
        if (mViews == null || mViews.isEmpty()) {
            return
        }
        for (view in mViews) {
            view.setEmotion(reactionType)
        }
        mViewCommands.afterApply(command)
    }

    /**
     * SetEmotionSelectedCommand and SetEmotionNormalCommand are separate classes, so both can stay
     * queued at once. After the calls selected, normal, selected, the queue holds normal then
     * selected, and replay ends on selected.
     */
    override fun setEmotionSelected() {
        val command = SetEmotionSelectedCommand()
        mViewCommands.beforeApply(command)
        if (mViews == null || mViews.isEmpty()) {
            return
        }
        for (view in mViews) {
            view.setEmotionSelected()
        }
        mViewCommands.afterApply(command)
    }

    override fun setEmotionNormal() {
        val command = SetEmotionNormalCommand()
        mViewCommands.beforeApply(command)
        if (mViews == null || mViews.isEmpty()) {
            return
        }
        for (view in mViews) {
            view.setEmotionNormal()
        }
        mViewCommands.afterApply(command)
    }

    /**
     * The keyboard commands use OneExecutionStateStrategy, so once the command has run on a view,
     * a view that attaches later is not told to open the keyboard again.
     */
    override fun showKeyboard() {
        val command = ShowKeyboardCommand()
        mViewCommands.beforeApply(command)
        if (mViews == null || mViews.isEmpty()) {
            return
        }
        for (view in mViews) {
            view.showKeyboard()
        }
        mViewCommands.afterApply(command)
    }

    override fun hideKeyboard() {
        val command = HideKeyboardCommand()
        mViewCommands.beforeApply(command)
        if (mViews == null || mViews.isEmpty()) {
            return
        }
        for (view in mViews) {
            view.hideKeyboard()
        }
        mViewCommands.afterApply(command)
    }

    /**
     * Only the latest userId, displayName and text are kept for replay. Because hideReplyBar has
     * its own command class, the calls show then hide leave a queue that ends with the hide, so a
     * reattached view ends with the bar hidden.
     */
    override fun showReplyBar(userId: String, displayName: String, text: String) {
        val command = ShowReplyBarCommand(userId, displayName, text)
        mViewCommands.beforeApply(command)
        if (mViews == null || mViews.isEmpty()) {
            return
        }
        for (view in mViews) {
            view.showReplyBar(userId, displayName, text)
        }
        mViewCommands.afterApply(command)
    }

    override fun hideReplyBar() {
        val command = HideReplyBarCommand()
        mViewCommands.beforeApply(command)
        if (mViews == null || mViews.isEmpty()) {
            return
        }
        for (view in mViews) {
            view.hideReplyBar()
        }
        mViewCommands.afterApply(command)
    }

    /**
     * Uses OneExecutionStateStrategy, so after running on the attached views the command is
     * removed, and recreating a view does not repeat the sendMessage call. If no view is attached,
     * the command waits in the queue and runs once when one attaches.
     */
    override fun sendMessage(message: String, reactionType: String?) {
        val command = SendMessageCommand(message, reactionType)
        mViewCommands.beforeApply(command)
        if (mViews == null || mViews.isEmpty()) {
            return
        }
        for (view in mViews) {
            view.sendMessage(message, reactionType)
        }
        mViewCommands.afterApply(command)
    }

    override fun showFriends() {
        val command = ShowFriendsCommand()
        mViewCommands.beforeApply(command)
        if (mViews == null || mViews.isEmpty()) {
            return
        }
        for (view in mViews) {
            view.showFriends()
        }
        mViewCommands.afterApply(command)
    }

    override fun hideFriends() {
        val command = HideFriendsCommand()
        mViewCommands.beforeApply(command)
        if (mViews == null || mViews.isEmpty()) {
            return
        }
        for (view in mViews) {
            view.hideFriends()
        }
        mViewCommands.afterApply(command)
    }

    /**
     * For the calls stop, start, stop, the queue keeps one StartSuggestFriendsCommand followed by
     * one StopSuggestFriendsCommand, so a newly attached view ends with suggestions stopped.
     */
    override fun stopSuggestFriends() {
        val command = StopSuggestFriendsCommand()
        mViewCommands.beforeApply(command)
        if (mViews == null || mViews.isEmpty()) {
            return
        }
        for (view in mViews) {
            view.stopSuggestFriends()
        }
        mViewCommands.afterApply(command)
    }

    override fun startSuggestFriends() {
        val command = StartSuggestFriendsCommand()
        mViewCommands.beforeApply(command)
        if (mViews == null || mViews.isEmpty()) {
            return
        }
        for (view in mViews) {
            view.startSuggestFriends()
        }
        mViewCommands.afterApply(command)
    }

    override fun showSearchFriendsNoMatching() {
        val command = ShowSearchFriendsNoMatchingCommand()
        mViewCommands.beforeApply(command)
        if (mViews == null || mViews.isEmpty()) {
            return
        }
        for (view in mViews) {
            view.showSearchFriendsNoMatching()
        }
        mViewCommands.afterApply(command)
    }

    /**
     * The command keeps the same list reference it was given, without copying it, and replays that
     * list to views attached later.
     */
    override fun showMatchedFriends(friends: List<User>) {
        val command = ShowMatchedFriendsCommand(friends)
        mViewCommands.beforeApply(command)
        if (mViews == null || mViews.isEmpty()) {
            return
        }
        for (view in mViews) {
            view.showMatchedFriends(friends)
        }
        mViewCommands.afterApply(command)
    }

    /**
     * Uses AddToEndSingleStrategy rather than one-time execution, so the last showProfile call
     * with its userId is replayed to every view that attaches afterwards.
     */
    override fun showProfile(userId: String) {
        val command = ShowProfileCommand(userId)
        mViewCommands.beforeApply(command)
        if (mViews == null || mViews.isEmpty()) {
            return
        }
        for (view in mViews) {
            view.showProfile(userId)
        }
        mViewCommands.afterApply(command)
    }

    /**
     * Uses OneExecutionStateStrategy, so the dialog request is dropped after it has run once and
     * reattaching a view does not show it again.
     */
    override fun showLinkingAccountsDialog() {
        val command = ShowLinkingAccountsDialogCommand()
        mViewCommands.beforeApply(command)
        if (mViews == null || mViews.isEmpty()) {
            return
        }
        for (view in mViews) {
            view.showLinkingAccountsDialog()
        }
        mViewCommands.afterApply(command)
    }

    /**
     * SingleStateStrategy empties the whole queue before adding ClearCommand. For example, a queue
     * of [ShowFriends, SetEmotion] becomes just [Clear], so a view attaching afterwards replays
     * clear() followed only by the calls made after it.
     */
    override fun clear() {
        val command = ClearCommand()
        mViewCommands.beforeApply(command)
        if (mViews == null || mViews.isEmpty()) {
            return
        }
        for (view in mViews) {
            view.clear()
        }
        mViewCommands.afterApply(command)
    }

    override fun clearFocus() {
        val command = ClearFocusCommand()
        mViewCommands.beforeApply(command)
        if (mViews == null || mViews.isEmpty()) {
            return
        }
        for (view in mViews) {
            view.clearFocus()
        }
        mViewCommands.afterApply(command)
    }

    override fun setMentionButtonActive() {
        val command = SetMentionButtonActiveCommand()
        mViewCommands.beforeApply(command)
        if (mViews == null || mViews.isEmpty()) {
            return
        }
        for (view in mViews) {
            view.setMentionButtonActive()
        }
        mViewCommands.afterApply(command)
    }

    override fun setMentionButtonInactive() {
        val command = SetMentionButtonInactiveCommand()
        mViewCommands.beforeApply(command)
        if (mViews == null || mViews.isEmpty()) {
            return
        }
        for (view in mViews) {
            view.setMentionButtonInactive()
        }
        mViewCommands.afterApply(command)
    }

    /**
     * Only the hasFocus value of the latest call is replayed. For example, setInputFocus(true)
     * followed by setInputFocus(false) leaves a single command holding false.
     */
    override fun setInputFocus(hasFocus: Boolean) {
        val command = SetInputFocusCommand(hasFocus)
        mViewCommands.beforeApply(command)
        if (mViews == null || mViews.isEmpty()) {
            return
        }
        for (view in mViews) {
            view.setInputFocus(hasFocus)
        }
        mViewCommands.afterApply(command)
    }

    override fun setSendButtonActive() {
        val command = SetSendButtonActiveCommand()
        mViewCommands.beforeApply(command)
        if (mViews == null || mViews.isEmpty()) {
            return
        }
        for (view in mViews) {
            view.setSendButtonActive()
        }
        mViewCommands.afterApply(command)
    }

    override fun setSendButtonInactive() {
        val command = SetSendButtonInactiveCommand()
        mViewCommands.beforeApply(command)
        if (mViews == null || mViews.isEmpty()) {
            return
        }
        for (view in mViews) {
            view.setSendButtonInactive()
        }
        mViewCommands.afterApply(command)
    }

    override fun showError(message: String) {
        val command = ShowErrorCommand(message)
        mViewCommands.beforeApply(command)
        if (mViews == null || mViews.isEmpty()) {
            return
        }
        for (view in mViews) {
            view.showError(message)
        }
        mViewCommands.afterApply(command)
    }

    /**
     * Stored as ShowError1Command, a class separate from the String variant, although both
     * commands carry the tag "showError".
     */
    override fun showError(resourceId: Int) {
        val command = ShowError1Command(resourceId)
        mViewCommands.beforeApply(command)
        if (mViews == null || mViews.isEmpty()) {
            return
        }
        for (view in mViews) {
            view.showError(resourceId)
        }
        mViewCommands.afterApply(command)
    }


    /**
     * In each inner command, the tag string passed to ViewCommand names the view method and the
     * strategy class decides how the queue treats the command. apply repeats the original call
     * with the stored arguments during replay.
     */
    inner class ShowEmotionsPopupCommand(val reactionType: String?) : ViewCommand<CommentsInputView>("showEmotionsPopup", AddToEndSingleStrategy::class.java)  {
        override fun apply(view: CommentsInputView) {
            view.showEmotionsPopup(reactionType)
        }
    }

    inner class SetEmotionCommand(val reactionType: String?) : ViewCommand<CommentsInputView>("setEmotion", AddToEndSingleStrategy::class.java)  {
        override fun apply(view: CommentsInputView) {
            view.setEmotion(reactionType)
        }
    }

    inner class SetEmotionSelectedCommand : ViewCommand<CommentsInputView>("setEmotionSelected", AddToEndSingleStrategy::class.java)  {
        override fun apply(view: CommentsInputView) {
            view.setEmotionSelected()
        }
    }

    inner class SetEmotionNormalCommand : ViewCommand<CommentsInputView>("setEmotionNormal", AddToEndSingleStrategy::class.java)  {
        override fun apply(view: CommentsInputView) {
            view.setEmotionNormal()
        }
    }

    inner class ShowKeyboardCommand : ViewCommand<CommentsInputView>("showKeyboard", OneExecutionStateStrategy::class.java)  {
        override fun apply(view: CommentsInputView) {
            view.showKeyboard()
        }
    }

    inner class HideKeyboardCommand : ViewCommand<CommentsInputView>("hideKeyboard", OneExecutionStateStrategy::class.java)  {
        override fun apply(view: CommentsInputView) {
            view.hideKeyboard()
        }
    }

    inner class ShowReplyBarCommand(val userId: String, val displayName: String, val text: String) : ViewCommand<CommentsInputView>("showReplyBar", AddToEndSingleStrategy::class.java)  {
        override fun apply(view: CommentsInputView) {
            view.showReplyBar(userId, displayName, text)
        }
    }

    inner class HideReplyBarCommand : ViewCommand<CommentsInputView>("hideReplyBar", AddToEndSingleStrategy::class.java)  {
        override fun apply(view: CommentsInputView) {
            view.hideReplyBar()
        }
    }

    /**
     * The message and reactionType are held only until the command has been applied once.
     */
    inner class SendMessageCommand(val message: String, val reactionType: String?) : ViewCommand<CommentsInputView>("sendMessage", OneExecutionStateStrategy::class.java)  {
        override fun apply(view: CommentsInputView) {
            view.sendMessage(message, reactionType)
        }
    }

    inner class ShowFriendsCommand : ViewCommand<CommentsInputView>("showFriends", AddToEndSingleStrategy::class.java)  {
        override fun apply(view: CommentsInputView) {
            view.showFriends()
        }
    }

    inner class HideFriendsCommand : ViewCommand<CommentsInputView>("hideFriends", AddToEndSingleStrategy::class.java)  {
        override fun apply(view: CommentsInputView) {
            view.hideFriends()
        }
    }

    inner class StopSuggestFriendsCommand : ViewCommand<CommentsInputView>("stopSuggestFriends", AddToEndSingleStrategy::class.java)  {
        override fun apply(view: CommentsInputView) {
            view.stopSuggestFriends()
        }
    }

    inner class StartSuggestFriendsCommand : ViewCommand<CommentsInputView>("startSuggestFriends", AddToEndSingleStrategy::class.java)  {
        override fun apply(view: CommentsInputView) {
            view.startSuggestFriends()
        }
    }

    inner class ShowSearchFriendsNoMatchingCommand : ViewCommand<CommentsInputView>("showSearchFriendsNoMatching", AddToEndSingleStrategy::class.java)  {
        override fun apply(view: CommentsInputView) {
            view.showSearchFriendsNoMatching()
        }
    }

    inner class ShowMatchedFriendsCommand(val friends: List<User>) : ViewCommand<CommentsInputView>("showMatchedFriends", AddToEndSingleStrategy::class.java)  {
        override fun apply(view: CommentsInputView) {
            view.showMatchedFriends(friends)
        }
    }

    inner class ShowProfileCommand(val userId: String) : ViewCommand<CommentsInputView>("showProfile", AddToEndSingleStrategy::class.java)  {
        override fun apply(view: CommentsInputView) {
            view.showProfile(userId)
        }
    }

    inner class ShowLinkingAccountsDialogCommand : ViewCommand<CommentsInputView>("showLinkingAccountsDialog", OneExecutionStateStrategy::class.java)  {
        override fun apply(view: CommentsInputView) {
            view.showLinkingAccountsDialog()
        }
    }

    /**
     * Carries the strategy that empties the queue, matching the annotation on clear() in
     * CommentsInputView.
     */
    inner class ClearCommand : ViewCommand<CommentsInputView>("clear", SingleStateStrategy::class.java)  {
        override fun apply(view: CommentsInputView) {
            view.clear()
        }
    }

    inner class ClearFocusCommand : ViewCommand<CommentsInputView>("clearFocus", AddToEndSingleStrategy::class.java)  {
        override fun apply(view: CommentsInputView) {
            view.clearFocus()
        }
    }

    inner class SetMentionButtonActiveCommand : ViewCommand<CommentsInputView>("setMentionButtonActive", AddToEndSingleStrategy::class.java)  {
        override fun apply(view: CommentsInputView) {
            view.setMentionButtonActive()
        }
    }

    inner class SetMentionButtonInactiveCommand : ViewCommand<CommentsInputView>("setMentionButtonInactive", AddToEndSingleStrategy::class.java)  {
        override fun apply(view: CommentsInputView) {
            view.setMentionButtonInactive()
        }
    }

    inner class SetInputFocusCommand(val hasFocus: Boolean) : ViewCommand<CommentsInputView>("setInputFocus", AddToEndSingleStrategy::class.java)  {
        override fun apply(view: CommentsInputView) {
            view.setInputFocus(hasFocus)
        }
    }

    inner class SetSendButtonActiveCommand : ViewCommand<CommentsInputView>("setSendButtonActive", AddToEndSingleStrategy::class.java)  {
        override fun apply(view: CommentsInputView) {
            view.setSendButtonActive()
        }
    }

    inner class SetSendButtonInactiveCommand : ViewCommand<CommentsInputView>("setSendButtonInactive", AddToEndSingleStrategy::class.java)  {
        override fun apply(view: CommentsInputView) {
            view.setSendButtonInactive()
        }
    }

    inner class ShowErrorCommand(val message: String) : ViewCommand<CommentsInputView>("showError", AddToEndSingleStrategy::class.java)  {
        override fun apply(view: CommentsInputView) {
            view.showError(message)
        }
    }

    /**
     * Reuses the tag "showError" from ShowErrorCommand and passes resourceId unchanged to
     * view.showError.
     */
    inner class ShowError1Command(val resourceId: Int) : ViewCommand<CommentsInputView>("showError", AddToEndSingleStrategy::class.java)  {
        override fun apply(view: CommentsInputView) {
            view.showError(resourceId)
        }
    }

}
