/*
 * A composer view for chat messages, combining a text field, an emotion button, a mention button,
 * a send button, a timer label and a list of users to mention. User actions go to
 * MessageInputPresenter, and the presenter drives the view back through the MessageInputView
 * methods. Every constructor runs the same steps in the same order: inject, inflate, wire the
 * listeners, then set up the mention list. Sending flows from the send button to
 * presenter.onMessageSend, and sendMessage hands the result to onMessageSendListener. The latest
 * emotion popup is kept in a field so that detaching or hiding the keyboard can dismiss it.
 */
package com.bravebex.flat.layouts

import android.content.Context
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout

import com.bravebex.evry.R
import com.bravebex.evry.components.input.parsers.UsersMentionParser
import com.bravebex.evry.model.data.local.entity.User
import com.bravebex.flat.components.CustomEditText
import com.bravebex.flat.components.EmotionsPopupWrapper
import com.bravebex.flat.presenters.MessageInputPresenter
import com.bravebex.flat.utils.ViewTools
import com.bravebex.flat.utils.extensions.showLinkingAccountsDialog
import com.bravebex.flat.utils.extensions.showProfile
import com.bravebex.flat.views.MessageInputView
import com.bravebex.main.BaseMvpLayout
import com.bravebex.main.isVisible
import com.bravebex.main.setColor
import com.bravebex.main.setGone
import com.bravebex.main.setInvisible
import com.bravebex.main.setVisible
import com.bravebex.networking.utils.DateUtils

import javax.inject.Inject

import kotlinx.android.synthetic.main.layout_message_input.view.*

class MessageInputLayout : BaseMvpLayout<MessageInputView, MessageInputPresenter>, MessageInputView {
    // This field is filled by baseActivity.appInjector in each constructor. createPresenter
    // returns it, so reading presenter before injection throws, because the field is lateinit.
    @Inject
    lateinit var messageInputPresenter: MessageInputPresenter

    private val layoutResId = R.layout.layout_message_input

    // This is a val with no initializer, so every constructor must assign it.
    override val baseView: MessageInputLayout

    // The builder is created on first use in showEmotionsPopup and is then reused for every popup.
    // Each call sets the anchor and tag again, and a chosen tag goes to presenter.onChangeEmotion.
    private val emotionsPopupBuilder: EmotionsPopupWrapper.Builder by lazy {
        EmotionsPopupWrapper.Builder(context).apply {
            headerTextColor(R.drawable.selector_color_reaction)
            gravity(Gravity.TOP)
            hideDelay(350)
            listener { tag -> presenter.onChangeEmotion(tag) }
        }
    }

    // This is null until showEmotionsPopup first runs, and each call replaces it with the newest
    // popup.
    private var emotionsPopup: EmotionsPopupWrapper? = null
    var onEditTextBackPressedListener: (() -> Unit)? = null
    // This receives the message text and the reaction type passed to sendMessage. The reaction
    // type may be null.
    var onMessageSendListener: ((String, String?) -> Unit)? = null
    var onInputChangedFocus: ((Boolean) -> Unit)? = null

    private val mentionParser = UsersMentionParser()


    override fun createPresenter(): MessageInputPresenter = messageInputPresenter

    // Injection comes first because the presenter is read later in this constructor. Inflating
    // must come before editText or any other view from the layout is touched.
    constructor(context: Context) : super(context) {
        baseView = this
        baseActivity.appInjector.injectMembers(this)

        FrameLayout.inflate(context, layoutResId, this)

        // init editText
        editText.setListener(object : CustomEditText.onBackKeyListener {
            override fun onBack() {
                onEditTextBackPressedListener?.invoke()
            }
        })

        // init smile button
        smileButton.setOnClickListener { presenter.onSmileClick() }

        // init mention button
        setMentionButtonInactive()

        // init send comment button
        sendCommentButton.setOnClickListener {
            // Mentioning is stopped and the list is hidden before the text is handed on, so no
            // mention state survives the send.
            stopSuggestFriends()
            hideFriends()
            presenter.onMessageSend(editText.markdownText)
        }

        editText.setOnFocusChangeListener { _, hasFocus ->
            presenter.onInputFocusChanged(hasFocus)
        }

        // The presenter is given the field itself, so it can watch the typed query text.
        presenter.observeQueryText(editText)

        setupMentionsLayout()
    }

    // This runs the same steps as the one-argument constructor. It is the form used when the view
    // is inflated from XML.
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        baseView = this
        baseActivity.appInjector.injectMembers(this)

        FrameLayout.inflate(context, layoutResId, this)

        // init editText
        editText.setListener(object : CustomEditText.onBackKeyListener {
            override fun onBack() {
                onEditTextBackPressedListener?.invoke()
            }
        })

        // init smile button
        smileButton.setOnClickListener { presenter.onSmileClick() }

        // init mention button
        setMentionButtonInactive()

        // init send comment button
        sendCommentButton.setOnClickListener {
            stopSuggestFriends()
            hideFriends()
            presenter.onMessageSend(editText.markdownText)
        }

        editText.setOnFocusChangeListener { _, hasFocus ->
            presenter.onInputFocusChanged(hasFocus)
        }

        presenter.observeQueryText(editText)

        setupMentionsLayout()
    }

    // This also repeats the same steps, with a default style attribute added.
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        baseView = this
        baseActivity.appInjector.injectMembers(this)

        FrameLayout.inflate(context, layoutResId, this)

        // init editText
        editText.setListener(object : CustomEditText.onBackKeyListener {
            override fun onBack() {
                onEditTextBackPressedListener?.invoke()
            }
        })

        // init smile  button
        smileButton.setOnClickListener { presenter.onSmileClick() }

        // init mention button
        setMentionButtonInactive()

        // init send comment button
        sendCommentButton.setOnClickListener {
            stopSuggestFriends()
            hideFriends()
            presenter.onMessageSend(editText.markdownText)
        }

        editText.setOnFocusChangeListener { _, hasFocus ->
            presenter.onInputFocusChanged(hasFocus)
        }

        presenter.observeQueryText(editText)

        setupMentionsLayout()
    }

    // The mention list starts out invisible. Closing it hides it and notifies the presenter, while
    // picking a user inserts that user through setUser. A query typed in the field goes to
    // presenter.requestFriends. The end of a query posts hideFriends, so the hiding runs after the
    // current callback.
    private fun setupMentionsLayout() {
        setMentionButtonInactive()

        mentionsLayout.onCloseViewListener = {
            mentionsLayout.setInvisible()

            presenter.onCloseMentions()
        }
        mentionsLayout.onMensionUserListener = { user ->
            setUser(user)
        }

        mentionsLayout.setInvisible()

        editText.onQueryUser = { presenter.requestFriends(it) }
        editText.onStopQuery = {
            editText.post { hideFriends() }
        }
    }

    // The user is inserted into the field, and then the list is hidden and the mention button is
    // reset to its inactive color.
    fun setUser(user: User) {
        editText.setUserId(user)
        hideFriends()
    }

    // Returning false from both touch methods means this layout neither consumes nor intercepts
    // touches, so they reach its children.
    override fun onTouchEvent(event: MotionEvent?): Boolean = false

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean = false

    // The popup is dismissed before the view detaches, so it does not outlive its anchor.
    override fun onDetachedFromWindow() {
        emotionsPopup?.dismissPopup()

        super.onDetachedFromWindow()
    }

    // A new popup is built on each call, replacing the old reference. Its dismissal notifies
    // presenter.onDismissEmotions.
    override fun showEmotionsPopup(reactionType: String?) {
        emotionsPopup = emotionsPopupBuilder
                .anchor(smileButton)
                .reactionTag(reactionType)
                .withNames(true)
                .build()
        emotionsPopup?.setOnDismissListener { presenter.onDismissEmotions() }
    }

    // The tint is cleared first, and a null type reapplies the inactive color. The drawable is
    // then always set from ViewTools, with ic_keyboard_emotion passed as the fallback resource.
    override fun setEmotion(reactionType: String?) {
        smileButton.clearColorFilter()

        if (reactionType == null) {
            setEmotionNormal()
        }

        smileButton.setImageDrawable(ContextCompat.getDrawable(
                context, ViewTools.getEmotionDrawableId24(reactionType, R.drawable.ic_keyboard_emotion)))
    }

    override fun setEmotionSelected() {
        smileButton.setColor(R.color.message_input_button_active)
    }

    override fun setEmotionNormal() {
        smileButton.setColor(R.color.message_input_button_inactive)
    }

    // Color and enabled state change together, so the button only accepts clicks while it shows as
    // active.
    override fun setSendButtonActive() {
        sendCommentButton.also {
            it.setColor(R.color.message_input_button_active)
            it.isEnabled = true
        }
    }

    override fun setSendButtonInactive() {
        sendCommentButton.also {
            it.setColor(R.color.message_input_button_inactive)
            it.isEnabled = false
        }
    }

    fun showShadow() {
        shadowView.setVisible()
    }

    fun hideShadow() {
        shadowView.setGone()
    }

    // A negative position is ignored and the timer stays as it was. For example, -1 changes
    // nothing, while 65000 shows both views with text from DateUtils.generateDurationTime.
    override fun setTimePosition(timePosition: Long) {
        if (timePosition >= 0) {
            timerImageView.setVisible(true)
            timerTextView.setVisible(true)
            timerTextView.text = DateUtils.generateDurationTime(timePosition)
        }
    }

    override fun hideTimePosition() {
        timerImageView.setVisible(false)
        timerTextView.setVisible(false)
    }

    // Clearing focus also fires the focus listener, which sends false to
    // presenter.onInputFocusChanged.
    override fun hideKeyboard() {
        emotionsPopup?.dismissPopup()

        editText.clearFocus()
        baseActivity.hideKeyBoardIfOptions()
    }

    // Focus is requested first because showSoftInput targets the field given to it, and
    // SHOW_IMPLICIT marks the request as implicit rather than forced.
    override fun showKeyboard() {
        editText.requestFocus()

        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
    }

    override fun sendMessage(message: String, reactionType: String?) {
        onMessageSendListener?.invoke(message, reactionType)
    }

    // The position is stored on the presenter only; nothing in the view changes here.
    fun setTimeline(timePosition: Long) {
        presenter.timePosition = timePosition
    }

    // The emotion is reset through the presenter with null before the text is emptied and the
    // keyboard is hidden.
    override fun clear() {
        presenter.onChangeEmotion(null)
        editText.clear()

        hideKeyboard()
    }

    // Focus returns to the field so typing can go on while the list is open.
    override fun showFriends() {
        mentionsLayout.setVisible()

        setMentionButtonActive()
        editText.requestFocus()
    }

    override fun hideFriends() {
        mentionsLayout.setInvisible()

        setMentionButtonInactive()
    }

    // The button is shown and its listener attached again, in the same way as
    // setMentionButtonInactive; only the color differs. The listener passes whether the list is
    // visible, so the presenter can act on the current state.
    override fun setMentionButtonActive() {

        mentionButton.setVisible()
        mentionButton.setOnClickListener { presenter.onMentionClick(mentionsLayout.isVisible()) }
        mentionButton.setColor(R.color.message_input_button_active)
    }

    override fun setMentionButtonInactive() {
        mentionButton.setVisible()
        mentionButton.setOnClickListener { presenter.onMentionClick(mentionsLayout.isVisible()) }
        mentionButton.setColor(R.color.message_input_button_inactive)
    }

    override fun showSearchFriendsNoMatching() {
        mentionsLayout.showNoMatched()
    }

    // The list is made visible first, then filled with the given users.
    override fun showMatchedFriends(friends: List<User>) {
        showFriends()
        mentionsLayout.showMatchedItems(friends)
    }

    override fun startSuggestFriends() {
        editText.startMentioning()
    }

    override fun stopSuggestFriends() {
        editText.stopMentioning()

    }

    override fun showLinkingAccountsDialog() {
        baseActivity.showLinkingAccountsDialog()
    }

    override fun showProfile(userId: String) {
        baseActivity.showProfile(userId)
    }

    // This is empty, so a progress request from the presenter changes nothing here.
    override fun showProgress() {

    }

    override fun hideProgress() {

    }

    override fun clearFocus() {
        editText.clearFocus()
    }

    // This reaches the outer listener only after the presenter has handled the focus change from
    // onInputFocusChanged.
    override fun setInputFocus(hasFocus: Boolean) {
        onInputChangedFocus?.invoke(hasFocus)
    }
}
