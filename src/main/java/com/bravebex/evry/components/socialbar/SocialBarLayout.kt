/*
 * Shows the social actions for one resource as a custom view driven by a Moxy presenter: votes,
 * comments, share, save, menu and a reaction count. Clicks wired in init go to SocialBarPresenter,
 * and the presenter answers through the SocialBarView methods. Those methods update icons, counts
 * and the progress or refresh overlay, and many of them pass the outcome on to the host's
 * SocialBarListener. A whiteTheme flag, read once from XML attributes, picks the white or dark
 * variant of each default drawable and color.
 */
package com.bravebex.evry.components.socialbar

import android.content.Context
import android.content.res.TypedArray
import android.support.constraint.ConstraintLayout
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatTextView
import android.util.ArrayMap
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import com.arellomobile.mvp.presenter.InjectPresenter
import com.arellomobile.mvp.presenter.ProvidePresenter
import com.bravebex.evry.R
import com.bravebex.evry.extensions.getColorCompat
import com.bravebex.evry.presentation.base.BaseMoxyFrameLayout
import com.bravebex.flat.components.EmotionsPopupWrapper
import com.bravebex.flat.utils.ViewTools
import com.bravebex.flat.utils.extensions.showLinkingAccountsDialog
import com.bravebex.infrastructure.FdLog
import com.bravebex.main.setGone
import com.bravebex.main.setInvisible
import com.bravebex.main.setVisible
import io.michaelrocks.lightsaber.getInstance
import java.text.NumberFormat
import me.zhanghai.android.materialprogressbar.MaterialProgressBar

class SocialBarLayout : BaseMoxyFrameLayout, SocialBarView {

    /**
     * Filled in by the presenter binder using providePresenter. setResourceId and the click
     * handlers use it, so they rely on Moxy having bound this view first.
     */
    @InjectPresenter
    lateinit var presenter: SocialBarPresenter
    /**
     * Holds the popup created in showEmotionsPopup and is cleared on detach; it stays null until a
     * popup has been shown.
     */
    private var emotionsPopup: EmotionsPopupWrapper? = null
    /**
     * The builder is created on first use rather than during construction and is then reused for
     * every popup. Each showEmotionsPopup call therefore overwrites the anchor, tag and reactions
     * set by the previous one.
     */
    private val emotionsPopupBuilderLazy = lazy { createEmotionsPopupBuilder() }

    /**
     * Starts hidden. The setter touches the view only when the value changes, and
     * onAttachedToWindow reapplies the stored value, so setting it early still takes effect.
     */
    var isMenuVisible = false
        set(value) {
            if (value != field) {
                field = value
                findViewById<ImageButton>(R.id.menuButton).setVisible(value)
            }
        }
    /**
     * Controls the comment button and its count together. setCommentsCount also checks this flag,
     * so a positive count stays hidden while it is false.
     */
    var isCommentButtonVisible = true
        set(value) {
            if (value != field) {
                field = value
                findViewById<ImageButton>(R.id.commentButton).setVisible(value)
                findViewById<TextView>(R.id.commentCountTextView).setVisible(value)
            }
        }

    /**
     * Must be assigned before the presenter calls any method that reports to the host, such as
     * setEmotion or setCommentsCount; otherwise the lateinit access throws.
     */
    lateinit var listener: SocialBarListener

    @ProvidePresenter
    fun providePresenter(): SocialBarPresenter {
        // Takes the presenter from the application's Lightsaber injector instead of constructing
        // it here.
        return appInjector.getInstance(SocialBarPresenter::class)
    }

    /**
     * No attributes are read here, so whiteTheme stays false and the dark defaults apply.
     */
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        // Runs after the super constructor returns, and applyStyleAttributes looks up child views,
        // so those views must already exist by then.
        val typedArray = context.theme.obtainStyledAttributes(attrs, R.styleable.SocialBarLayout, 0, 0)
        applyStyleAttributes(typedArray)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        // The styleable is read with a default style attribute of 0, not with defStyleAttr, so
        // only the XML attributes and the theme apply.
        val typedArray = context.theme.obtainStyledAttributes(attrs, R.styleable.SocialBarLayout, 0, 0)
        applyStyleAttributes(typedArray)
    }

    override fun getContentResId(): Int {
        return R.layout.layout_social_bar
    }

    override fun init(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) {
        super.init(context, attrs, defStyleAttr, defStyleRes)

        // Each handler only forwards to the presenter; visual changes arrive later through the
        // SocialBarView callbacks.
        findViewById<ImageButton>(R.id.upvoteButton).setOnClickListener {
            presenter.onUpButtonClicked()
        }
        // Returning true consumes the long press, so no normal click follows it.
        findViewById<ImageButton>(R.id.upvoteButton).setOnLongClickListener {
            presenter.onUpButtonLongClicked()
            true
        }
        findViewById<ImageButton>(R.id.downvoteButton).setOnClickListener {
            presenter.onDownButtonClicked()
        }

        findViewById<ImageButton>(R.id.commentButton).setOnClickListener {
            presenter.onCommentsClicked()
        }

        // The count text is clickable as well and opens comments just like the button does.
        findViewById<TextView>(R.id.commentCountTextView).setOnClickListener {
            presenter.onCommentsClicked()
        }

        findViewById<ImageButton>(R.id.shareSocialButton).setOnClickListener {
            presenter.onShareClicked()
        }

        findViewById<ImageButton>(R.id.menuButton).setOnClickListener {
            presenter.onMenuClicked()
        }

        findViewById<AppCompatTextView>(R.id.refreshButton).setOnClickListener {
            presenter.onRefreshClicked()
        }
    }

    fun setResourceId(resourceId: String) {
        // Forwards straight to the presenter, so the presenter must already be injected when this
        // is called.
        presenter.resourceId = resourceId
    }

    /**
     * Together the three overlay methods form a small state table. Progress shows the overlay and
     * spinner, refresh shows the overlay and retry button, and hideProgress hides all three.
     */
    override fun showProgress() {
        findViewById<ConstraintLayout>(R.id.overlayLayout).setVisible()
        findViewById<AppCompatTextView>(R.id.refreshButton).setGone()
        findViewById<MaterialProgressBar>(R.id.progressBarView).setVisible()
    }

    override fun hideProgress() {
        findViewById<ConstraintLayout>(R.id.overlayLayout).setGone()
        findViewById<AppCompatTextView>(R.id.refreshButton).setGone()
        findViewById<MaterialProgressBar>(R.id.progressBarView).setGone()
    }

    override fun showRefresh() {
        findViewById<ConstraintLayout>(R.id.overlayLayout).setVisible()
        findViewById<AppCompatTextView>(R.id.refreshButton).setVisible()
        findViewById<MaterialProgressBar>(R.id.progressBarView).setGone()
    }

    /**
     * Set only by applyStyleAttributes. Every theme helper below branches on it, so icons set
     * before it is read use the dark variants.
     */
    private var whiteTheme: Boolean = false

    private fun applyStyleAttributes(typedArray: TypedArray) {
        // The first attribute of the styleable switches the bar to white icons and text
        whiteTheme = typedArray.getBoolean(0, false)
        // Only the white theme swaps resources here; when the flag is false, the layout's own
        // drawables stay in place.
        if (whiteTheme) {
            findViewById<ImageButton>(R.id.commentButton).setImageDrawable(ContextCompat.getDrawable(context,
                    R.drawable.ic_comment_white))
            findViewById<TextView>(R.id.commentCountTextView).setTextColor(context.getColorCompat(getTextColorDefault()))
            findViewById<ImageButton>(R.id.shareSocialButton).setImageDrawable(ContextCompat.getDrawable(context,
                    R.drawable.ic_share_white))
            findViewById<ImageButton>(R.id.menuButton).setImageDrawable(ContextCompat.getDrawable(context,
                    R.drawable.ic_menu_white))
            findViewById<View>(R.id.emptyReactionsCountView).background = ContextCompat.getDrawable(context,
                    R.drawable.shape_line_white)
        }
        // Recycling returns the array to the framework, so it must not be read after this line.
        typedArray.recycle()
    }

    private fun getLikeDrawableDefault(): Int {
        // Each of these helpers maps whiteTheme to a resource id; for example, whiteTheme true
        // gives ic_arrow_up_white here.
        return if (!whiteTheme) R.drawable.ic_arrow_up else R.drawable.ic_arrow_up_white
    }

    private fun getDislikeDrawableDefault(): Int {
        return if (!whiteTheme) R.drawable.ic_arrow_down else R.drawable.ic_arrow_down_white
    }

    private fun getPrivateSaveDrawableDefault(): Int {
        return if (!whiteTheme) R.drawable.ic_save_black else R.drawable.ic_save_white
    }

    private fun getTextColorDefault(): Int {
        return if (!whiteTheme) R.color.textColorPrimarySemitransparent else R.color.textColorWhite
    }

    private fun getDislikeTextColor(): Int {
        // Used for the rating text when the rating is not positive: primary text color normally,
        // or the accent color in the white theme.
        return if (!whiteTheme) R.color.textColorPrimary else R.color.colorAccent
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // Reapplies both visibility flags here because their setters skip the view update when the
        // value is unchanged. This brings the views in line with the flags whatever state they
        // were in before.
        findViewById<ImageButton>(R.id.menuButton).setVisible(isMenuVisible)
        findViewById<ImageButton>(R.id.commentButton).setVisible(isCommentButtonVisible)
        findViewById<TextView>(R.id.commentCountTextView).setVisible(isCommentButtonVisible)
    }

    override fun onDetachedFromWindow() {
        // Dismissing before calling super, and logging any exception instead of throwing it, lets
        // detach finish even if dismissing the popup fails.
        try {
            emotionsPopup?.dismissPopup()
            emotionsPopup = null
        } catch (ex: Exception) {
            FdLog.e(ex)
        }

        super.onDetachedFromWindow()
    }

    override fun setEmotion(emotion: String) {
        // Only the exact string dislike makes the down arrow active; any other emotion string
        // takes the up-side branch.
        if (emotion == "dislike") {
            findViewById<ImageButton>(R.id.upvoteButton).setImageDrawable(ContextCompat.getDrawable(context,
                    getLikeDrawableDefault()))
            findViewById<ImageButton>(R.id.downvoteButton).setImageDrawable(ContextCompat.getDrawable(
                    context,
                    getDislikeActiveDrawable()))
        } else {
            // The up icon comes from ViewTools for this emotion, with the theme's default up arrow
            // passed as the second argument.
            findViewById<ImageButton>(R.id.upvoteButton).setImageDrawable(ContextCompat.getDrawable(context,
                    ViewTools.getEmotionDrawableId24(emotion, getLikeDrawableDefault())))
            findViewById<ImageButton>(R.id.downvoteButton).setImageDrawable(ContextCompat.getDrawable(context,
                    getDislikeDrawableDefault()))
        }

        // The host is told after the icons are updated, whichever branch ran.
        listener.onEmotionResponse(emotion)
    }

    override fun setCommentsCount(commentCount: Int) {
        // A positive count is formatted with the default locale's grouping, so 12345 becomes
        // 12,345 in an English locale. It is then shown only if the comment button is visible;
        // zero or a negative count hides it.
        if (commentCount > 0) {
            findViewById<TextView>(R.id.commentCountTextView).text = NumberFormat.getIntegerInstance().format(
                    commentCount)
            findViewById<TextView>(R.id.commentCountTextView).setVisible(isCommentButtonVisible)
        } else {
            findViewById<TextView>(R.id.commentCountTextView).setGone()
        }

        // The host is notified of every count, including zero.
        listener.onCommentsCountChanged(commentCount)
    }

    override fun setBookmarkState(isSuccess: Boolean) {
        // Here isSuccess means the resource is currently saved; it picks the focused icon and
        // decides what the next click does.
        findViewById<ImageButton>(R.id.saveButton).setImageResource(
                if (isSuccess) R.drawable.ic_save_focused else getPrivateSaveDrawableDefault())
        // Each call replaces the click listener with one that captures this isSuccess. Clicking a
        // saved item removes it, and clicking an unsaved one saves it. The host receives the
        // requested new state, so isSuccess false sends onSaveRequest(true).
        findViewById<ImageButton>(R.id.saveButton).setOnClickListener {
            if (isSuccess) {
                presenter.onRemoveClick()
            } else {
                presenter.onSaveClick()
            }

            listener.onSaveRequest(!isSuccess)
        }
    }

    override fun showEmotionsPopup(tag: String, reactions: ArrayMap<String, Int>) {
        // Builds a new popup anchored on the reactions count and keeps a reference to it so that
        // detach can dismiss it.
        emotionsPopup = getEmotionsPopupBuilder()
                .anchor(findViewById<TextView>(R.id.reactionsCountTextView))
                .reactionTag(tag)
                .reactions(reactions)
                .withNames(true)
                .build()
    }

    override fun showComments() {
        // This callback and the ones below only relay presenter requests to the host listener.
        listener.openComments()
    }

    override fun showBookmarkResult(result: Boolean) {
        listener.onSaveResponse(result)
    }

    override fun shareResource() {
        listener.openShare()
    }

    override fun showMenu() {
        listener.onOpenMenu()
    }

    override fun showLinkingAccountsDialog() {
        // Unlike the other relays, this one goes to the hosting activity rather than to the
        // listener.
        baseActivity.showLinkingAccountsDialog()
    }

    override fun refresh() {
        listener.onRefresh()
    }

    override fun setRating(rating: Int) {
        // A positive rating shows the number in the accent color; zero or below shows the empty
        // placeholder instead. The text is always set, so a rating of 0 still writes 0 into the
        // hidden view.
        if (rating > 0) {
            findViewById<View>(R.id.emptyReactionsCountView).setInvisible()
            findViewById<TextView>(R.id.reactionsCountTextView).setVisible()
            findViewById<TextView>(R.id.reactionsCountTextView).setTextColor(context.getColorCompat(R.color.colorAccent))
        } else {
            findViewById<View>(R.id.emptyReactionsCountView).setVisible()
            findViewById<TextView>(R.id.reactionsCountTextView).setInvisible()
            findViewById<TextView>(R.id.reactionsCountTextView).setTextColor(context.getColorCompat(getDislikeTextColor()))
        }

        findViewById<TextView>(R.id.reactionsCountTextView).text = rating.toString()
    }

    // region Emotions Popup Builder
    private fun getEmotionsPopupBuilder(): EmotionsPopupWrapper.Builder {
        return emotionsPopupBuilderLazy.value
    }

    private fun createEmotionsPopupBuilder(): EmotionsPopupWrapper.Builder {
        return EmotionsPopupWrapper.Builder(context).apply {
            headerTextColor(R.drawable.selector_color_reaction)
            gravity(Gravity.TOP)
            hideDelay(350L)
            cancelDelay(5000L)
            listener { reactionTag: String? ->
                presenter.updateMyReaction(reactionTag)
            }
        }
    }
    // endregion

    private fun getDislikeActiveDrawable(): Int {
        // The active down arrow appears only in the dislike branch of setEmotion.
        return if (!whiteTheme) R.drawable.ic_arrow_down_active else R.drawable.ic_arrow_down_orange
    }

    companion object {
        const val TAG = "DeckInteractor"
    }
}
