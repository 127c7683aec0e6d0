/*
 * Hosts a message input layout that lets the user write a message with an optional emotion and
 * hands it back to whichever fragment targeted this one. Setup in onViewCreated reads the time
 * position from the arguments. It then routes taps on the empty area, back presses inside the edit
 * text and message sends to AddMessagePresenter. The presenter drives the screen through the
 * AddMessageView methods: keyboard show/hide, navigating back and setResult. The window is made
 * fullscreen on every start, and the keyboard is hidden on every stop.
 */
package com.bravebex.flat.fragments

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import com.bravebex.evry.R
import com.bravebex.flat.presenters.AddMessagePresenter
import com.bravebex.flat.presenters.MessageInputPresenter
import com.bravebex.flat.views.AddMessageView
import com.bravebex.main.BaseMvpFragment
import kotlinx.android.synthetic.main.fragment_add_message.*
import org.jetbrains.anko.bundleOf

class AddMessageFragment : BaseMvpFragment<AddMessageView, AddMessagePresenter>(), AddMessageView {
    override val baseView = this
    override val contentResId = R.layout.fragment_add_message

    override fun createPresenter() = AddMessagePresenter()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        emptyContainer.setOnClickListener { presenter.onEmptyClick() }
        arguments?.let {
            // Bundle.getLong gives 0 when the key is absent; newInstance always stores it,
            // defaulting to MessageInputPresenter.TIME_POSITION_EMPTY.
            messageInputLayout.setTimeline(it.getLong("timePosition"))
        }
        messageInputLayout.onEditTextBackPressedListener = { presenter.onEditTextBackPressed() }
        messageInputLayout.onMessageSendListener = { message, emotion -> presenter.onMessageSend(message, emotion) }

        messageInputLayout.hideShadow()
    }

    override fun onStart() {
        super.onStart()
        setFullscreen()
    }

    override fun onStop() {
        // Hides the soft keyboard before the fragment stops so it does not stay open over the next
        // screen.
        messageInputLayout.hideKeyboard()
        super.onStop()
    }

    override fun onBack() {
        baseActivity.onBackPressed()
    }

    override fun showKeyboard() {
        messageInputLayout.showKeyboard()
    }

    override fun hideKeyboard() {
        messageInputLayout.hideKeyboard()
    }

    override fun showProgress() {
    }

    override fun hideProgress() {
    }

    override fun setResult(message: String, reactionType: String?) {
        // The result goes straight to the target fragment's onActivityResult rather than through
        // the activity; with no target fragment set, the message is silently dropped. A null
        // reactionType is stored as a null emotion extra.
        targetFragment?.onActivityResult(targetRequestCode, Activity.RESULT_OK, Intent().apply {
            putExtra(EXTRA_MESSAGE, message)
            putExtra(EXTRA_EMOTION, reactionType)
        })
    }

    // Stable layout with sticky immersive mode, and no translucent status bar
    private fun setFullscreen() {
        baseActivity.window.apply {
            // Plain assignment replaces every flag previously set on the decor view, not just adds
            // these two.
            decorView.systemUiVisibility = (
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
            clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
    }

    companion object {
        const val INPUT_MESSAGE_TAG = "inputMessageTag"
        const val EXTRA_MESSAGE = "message"
        const val EXTRA_EMOTION = "emotion"

        /**
         * Calling newInstance() with no argument yields a fragment whose timeline gets
         * TIME_POSITION_EMPTY.
         */
        fun newInstance(timePosition: Long = MessageInputPresenter.TIME_POSITION_EMPTY) = AddMessageFragment().apply {
            arguments = bundleOf("timePosition" to timePosition)
        }
    }
}
