/*
 * Keeps the text typed into an app-bar input and puts it back into the view with the keyboard
 * shown on every start. The text is saved to and restored from the Bundle under "message".
 * Sending, tapping empty space or pressing back all end in the same delayed return.
 */
package com.bravebex.flat.presenters

import android.os.Bundle
import android.os.Handler
import com.bravebex.flat.views.AppBarInputKeyboardView
import com.bravebex.main.BaseMvpPresenter

class AppBarInputKeyboardPresenter : BaseMvpPresenter<AppBarInputKeyboardView>() {
    var message: String = ""

    public override fun onStart() {
        super.onStart()
        view?.setText(message)
        view?.showKeyboard()
    }

    public override fun onSaveInstanceState(outState: Bundle) {
        outState.putString("message", message)
        super.onSaveInstanceState(outState)
    }

    public override fun onViewStateRestored(savedInstanceState: Bundle) {
        super.onViewStateRestored(savedInstanceState)
        message = savedInstanceState.getString("message")
    }

    fun changeMessage(message: String) {
        this.message = message
    }

    fun onMessageSend(message: String) {
        view?.sendMessage(message)
        scheduleBack()
    }

    fun onEmptyClick() {
        scheduleBack()
    }

    fun onBackClick() {
        scheduleBack()
    }

    /**
     * A Handler created without arguments posts to the calling thread's looper; view.onBack runs
     * 200 ms later and is skipped if the view is gone by then.
     */
    private fun scheduleBack() {
        Handler()
            .postDelayed(
                {
                    view?.onBack()
                },
                200
            )
    }
}
