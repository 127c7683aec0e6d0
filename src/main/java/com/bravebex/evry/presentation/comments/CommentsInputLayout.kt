/*
 * A comment input bar that acts as a Moxy view for CommentsInputPresenter. Taps, focus changes and
 * typed mention queries go to the presenter, which calls back the CommentsInputView overrides to
 * recolour buttons, open the emotions popup, show the reply bar or the mention list, and emit the
 * finished message. The host gets events through the listener properties and drives the bar by
 * forwarding result codes to onActivityResult. Both lateinit mention listeners must be assigned
 * before setUser, a send tap or any presenter callback that shows or hides friends.
 */
package com.bravebex.evry.presentation.comments

import android.content.Context
import android.content.Intent
import android.support.v4.content.ContextCompat
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import com.arellomobile.mvp.presenter.InjectPresenter
import com.arellomobile.mvp.presenter.ProvidePresenter
import com.bravebex.HtmlUtils
import com.bravebex.evry.R
import com.bravebex.evry.components.input.parsers.UsersMentionParser
import com.bravebex.evry.model.data.local.entity.Comment
import com.bravebex.evry.model.data.local.entity.User
import com.bravebex.evry.presentation.base.BaseMoxyFrameLayout
import com.bravebex.flat.components.CustomEditText
import com.bravebex.flat.components.EmotionsPopupWrapper
import com.bravebex.flat.transformations.CropCircleTransformation
import com.bravebex.flat.utils.AvatarTools
import com.bravebex.flat.utils.ViewTools
import com.bravebex.flat.utils.extensions.showLinkingAccountsDialog
import com.bravebex.flat.utils.extensions.showProfile
import com.bravebex.main.setColor
import com.bravebex.main.setGone
import com.bravebex.main.setVisible
import com.bravebex.networking.services.ConstantsNetworkConfiguration
import com.squareup.picasso.Picasso
import io.michaelrocks.lightsaber.getInstance
import kotlinx.android.synthetic.main.layout_comments_input.view.*

class CommentsInputLayout : BaseMoxyFrameLayout, CommentsInputView {

    companion object {
        const val REQUEST_CODE_INPUT_LAYOUT = 14000
        /**
         * Result codes choose the branch in onActivityResult; any other code is ignored there.
         */
        const val RESULT_CODE_CLEAR_LAYOUT = 1
        const val RESULT_CODE_SHOW_REPLYBAR = 2
        const val RESULT_CODE_HIDE_REPLYBAR = 3

        const val KEY_USER_ID = "KEY_USER_ID"
        const val KEY_DISPLAY_NAME = "KEY_DISPLAY_NAME"
        const val KEY_TEXT = "KEY_TEXT"

        /**
         * The extras use the KEY_ constants so that onActivityResult with
         * RESULT_CODE_SHOW_REPLYBAR can read the author id, display name and text back into the
         * reply bar.
         */
        fun createReplyIntent(comment: Comment): Intent = Intent().apply {
            putExtra(KEY_USER_ID, comment.user.id)
            putExtra(KEY_DISPLAY_NAME, comment.user.displayName)
            putExtra(KEY_TEXT, comment.text)
        }
    }

    @InjectPresenter
    lateinit var presenter: CommentsInputPresenter

    // Each nullable listener simply drops its event while unset.
    var onEditTextBackPressedListener: (() -> Unit)? = null
    var onMessageSendListener: ((String, String?) -> Unit)? = null
    var onInputChangedFocus: ((Boolean) -> Unit)? = null

    private var popupWrapper: EmotionsPopupWrapper? = null

    // Kept in step by showFriends and hideFriends and read when the mention button is tapped, so
    // the presenter can tell whether the list is open.
    private var mentionVisible = false

    // These are invoked without a null check, so reading either before it is assigned throws
    // UninitializedPropertyAccessException.
    lateinit var onMentionVisibilityListener: (Boolean) -> Unit
    lateinit var onMentionListChangedListener: (List<User>) -> Unit

    // Built once on first use and reused; each showEmotionsPopup sets the anchor and reaction on
    // this same builder before building a new popup.
    private val emotionsPopupBuilder by lazy {
        val builder = EmotionsPopupWrapper.Builder(context)
        builder.headerTextColor(R.drawable.selector_color_reaction)
        builder.gravity(Gravity.TOP)
        builder.hideDelay(350L)
        builder.listener { reactionType -> presenter.onChangeEmotion(reactionType) }
        builder
    }

    // Renders mentions in the quoted reply text using the accent colour.
    private val mentionParser = UsersMentionParser(ContextCompat.getColor(context, R.color.colorAccent))

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    // Moxy calls this to obtain the presenter from the injector instead of constructing it.
    @ProvidePresenter
    fun providePresenter(): CommentsInputPresenter = appInjector.getInstance(CommentsInputPresenter::class)

    override fun getContentResId(): Int = R.layout.layout_comments_input

    override fun init(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) {
        super.init(context, attrs, defStyleAttr, defStyleRes)

        editText.setListener(object : CustomEditText.onBackKeyListener {
            override fun onBack() {
                onEditTextBackPressedListener?.invoke()
            }
        })

        smileButton.setOnClickListener {
            presenter.onSmileClick()
        }

        sendCommentButton.setOnClickListener {
            // Mentioning is stopped and the list hidden before the markdown text is read; the
            // presenter then decides whether to call sendMessage.
            stopSuggestFriends()
            hideFriends()
            val markdownText = editText.markdownText
            presenter.onMessageSend(markdownText)
        }
        editText.onFocusChangeListener = View.OnFocusChangeListener { _: View, hasFocus: Boolean ->
            presenter.onInputFocusChanged(hasFocus)
        }
        // The presenter observes the edit text itself to drive mention queries and the send button
        // state.
        presenter.observeQueryText(editText)
        setupMentionsLayout()
    }

    private fun setupMentionsLayout() {
        setMentionButtonInactive()
        editText.onQueryUser = { query -> presenter.requestFriends(query) }
        // Posting defers hiding the list until the current input event has finished.
        editText.onStopQuery = {
            editText.post { hideFriends() }
        }
        // Consume clicks so they don't reach the views below the reply bar
        replyBarLayout.setOnClickListener { }
    }

    fun setUser(user: User) {
        editText.setUserId(user)
        hideFriends()
    }

    fun onCloseMentions() {
        presenter.onCloseMentions()
    }

    // Returning false means this layout never consumes or intercepts touches, so children receive
    // them and unhandled ones fall through to views beneath.
    override fun onTouchEvent(event: MotionEvent?): Boolean = false

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean  = false

    override fun showReplyBar(userId: String, displayName: String, text: String) {
        replyBarLayout.setVisible()
        // The avatar URL is derived from the user id; the placeholder shows until the image loads,
        // and the result is cropped to a circle.
        Picasso.with(context)
            .load(AvatarTools.getAvatarByUserId(ConstantsNetworkConfiguration, userId))
            .placeholder(R.drawable.ic_profile)
            .transform(CropCircleTransformation())
            .fit()
            .into(profileImageView)
        messageView.text = buildReplySpannable(displayName, text)
        editText.requestFocus()
    }

    private fun buildReplySpannable(displayName: String, text: String): Spannable {
        // The name is HTML-encoded before being wrapped in bold tags, so a name like A<b renders
        // as literal text A<b rather than markup; it is joined to the mention-coloured text with a
        // single space.
        return SpannableString.valueOf(TextUtils.concat(HtmlUtils.fromHtmlToSpanned("<b>${TextUtils.htmlEncode(displayName)}</b>"), " ", mentionParser.convertToSpannable(text)))
    }

    override fun hideReplyBar() {
        replyBarLayout.setGone()
        hideKeyboard()
    }

    override fun onDetachedFromWindow() {
        // Dismissing here keeps the popup from outliving the detached view.
        popupWrapper?.dismissPopup()
        super.onDetachedFromWindow()
    }

    override fun showEmotionsPopup(reactionType: String?) {
        // The new popup replaces the reference held in popupWrapper; its dismissal is reported to
        // the presenter.
        popupWrapper = emotionsPopupBuilder
            .anchor(smileButton)
            .reactionTag(reactionType)
            .withNames(true)
            .build()
        popupWrapper?.setOnDismissListener { presenter.onDismissEmotions() }
    }

    override fun setEmotion(reactionType: String?) {
        // Clearing the filter drops any earlier tint; a null reaction gets the inactive tint, and
        // the drawable falls back to ic_keyboard_emotion through ViewTools.
        smileButton.clearColorFilter()
        if (reactionType == null) {
            setEmotionNormal()
        }
        smileButton.setImageDrawable(
            ContextCompat.getDrawable(
                context,
                ViewTools.getEmotionDrawableId24(reactionType, R.drawable.ic_keyboard_emotion)
            )
        )
    }


    override fun setEmotionSelected() {
        smileButton.setColor(R.color.message_input_button_active)
    }

    override fun setEmotionNormal() {
        smileButton.setColor(R.color.message_input_button_inactive)
    }

    override fun setSendButtonActive() {
        sendCommentButton.setColor(R.color.message_input_button_active)
        // Enabled state follows the colour, so an inactive button also ignores taps.
        sendCommentButton.isEnabled = true
    }

    override fun setSendButtonInactive() {
        sendCommentButton.setColor(R.color.message_input_button_inactive)
        sendCommentButton.isEnabled = false
    }

    override fun hideKeyboard() {
        // Hiding the keyboard also closes any open emotions popup.
        popupWrapper?.dismissPopup()
        editText.clearFocus()
        baseActivity.hideKeyBoardIfOptions()
    }

    override fun showKeyboard() {
        editText.requestFocus()
        val inputMethodManager =
            context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // SHOW_IMPLICIT asks for the keyboard as an implicit request rather than a forced one.
        inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
    }

    override fun sendMessage(message: String, reactionType: String?) {
        onMessageSendListener?.invoke(message, reactionType)
    }

    override fun clear() {
        // The emotion is reset through the presenter so its state and the smile button stay in
        // sync; hideReplyBar then hides the keyboard a second time.
        presenter.onChangeEmotion(null)
        editText.clear()
        hideKeyboard()
        hideReplyBar()
    }

    override fun showFriends() {
        mentionVisible = true
        onMentionVisibilityListener.invoke(true)
        setMentionButtonActive()
        editText.requestFocus()
    }

    override fun hideFriends() {
        mentionVisible = false
        onMentionVisibilityListener.invoke(false)
        setMentionButtonInactive()
    }

    override fun setMentionButtonActive() {
        // Both mention button states install the same handler, which reads mentionVisible at tap
        // time rather than when the handler was set.
        mentionButton.setOnClickListener { presenter.onMentionClick(mentionVisible) }
        mentionButton.setColor(R.color.message_input_button_active)
    }

    override fun setMentionButtonInactive() {
        mentionButton.setOnClickListener { presenter.onMentionClick(mentionVisible) }
        mentionButton.setColor(R.color.message_input_button_inactive)
    }

    override fun showSearchFriendsNoMatching() {
        // No match sends an empty list to the host but leaves the list's visibility unchanged.
        onMentionListChangedListener.invoke(emptyList())
    }

    override fun showMatchedFriends(friends: List<User>) {
        // Showing first means the host gets the visibility change before the new list.
        showFriends()
        onMentionListChangedListener.invoke(friends)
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

    override fun clearFocus() {
        editText.clearFocus()
    }

    override fun setInputFocus(hasFocus: Boolean) {
        onInputChangedFocus?.invoke(hasFocus)
    }

    // The host calls this directly and passes only the result code and data; a SHOW_REPLYBAR
    // result with null data does nothing.
    fun onActivityResult(resultCode: Int, data: Intent?) {
        when (resultCode) {
            RESULT_CODE_CLEAR_LAYOUT -> clear()
            RESULT_CODE_SHOW_REPLYBAR -> {
                if (data != null) {
                    val userId = data.getStringExtra(KEY_USER_ID)
                    val displayName = data.getStringExtra(KEY_DISPLAY_NAME)
                    val text = data.getStringExtra(KEY_TEXT)
                    showReplyBar(userId, displayName, text)
                }
            }
            RESULT_CODE_HIDE_REPLYBAR -> hideReplyBar()
            else -> {
            }
        }
    }
}
