/*
 * Drives the add-message screen as a two-state machine: typing with the keyboard shown, or idle
 * with it hidden. The state survives recreation through the saved Bundle. A first back press hides
 * the keyboard and a second closes the screen. Sending sets the result, then closes the screen
 * after a short delay.
 */
package com.bravebex.flat.presenters

import android.os.Bundle
import android.os.Handler

import com.bravebex.flat.events.ExitFromKeyboardEvent
import com.bravebex.flat.views.AddMessageView
import com.bravebex.main.BaseMvpPresenter

class AddMessagePresenter : BaseMvpPresenter<AddMessageView>() {

    companion object {
        private const val STATE_IDLE = 0
        private const val STATE_INPUT = 1
    }

    private var state = STATE_INPUT

    override fun onStart() {
        super.onStart()
        if (state == STATE_INPUT) {
            view?.showKeyboard()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("state", state)
    }

    override fun onViewStateRestored(savedInstanceState: Bundle) {
        state = savedInstanceState.getInt("state")
        super.onViewStateRestored(savedInstanceState)
    }

    override fun onDestroy() {
        post(ExitFromKeyboardEvent())
        super.onDestroy()
    }

    fun onEmptyClick() {
        view?.onBack()
    }

    fun onEditTextBackPressed(): Boolean {
        if (state == STATE_INPUT) {
            state = STATE_IDLE
            view?.hideKeyboard()
        } else {
            dismissWithDelay()
        }
        // Always returns true, so the back press is reported as handled.
        return true
    }

    fun onMessageSend(message: String, reactionType: String?) {
        view?.setResult(message, reactionType)
        dismissWithDelay()
    }

    /**
     * Hides the keyboard first, then calls onBack 200 ms later on the current thread's Looper.
     */
    private fun dismissWithDelay() {
        view?.hideKeyboard()
        Handler().postDelayed({
            view?.onBack()
        }, 200)
    }
}
