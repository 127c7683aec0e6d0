/*
 * A frame layout that holds a sliding comments panel, a social bar, a mention list and a message
 * input. It wires these parts to each other and passes user actions to an outside listener. init
 * injects the router first, then sets up the panel, social bar, mention list and input in that
 * order. The presenter calls back through the view interface with the load result. On success it
 * sets the resource id, makes the comments screen the new root and lets the panel expand. On
 * failure it shows refresh and blocks expansion.
 */
package com.bravebex.evry.presentation.socialpanel

import android.content.Context
import android.util.AttributeSet
import com.arellomobile.mvp.presenter.InjectPresenter
import com.arellomobile.mvp.presenter.ProvidePresenter
import com.bravebex.evry.R
import com.bravebex.evry.components.socialbar.SocialBarListener
import com.bravebex.evry.navigation.Named
import com.bravebex.evry.presentation.base.BaseMoxyFrameLayout
import com.bravebex.evry.presentation.comments.CommentsFragment
import com.bravebex.main.setGone
import com.bravebex.main.setInvisible
import com.bravebex.main.setVisible
import io.michaelrocks.lightsaber.getInstance
import javax.inject.Inject
import kotlinx.android.synthetic.main.layout_social_sliding_panel.view.*
import ru.terrakok.cicerone.Router

class SocialSlidingLayout : BaseMoxyFrameLayout, SocialSlidingView {

  @InjectPresenter
  lateinit var presenter: SocialSlidingPresenter

  @Inject
  @Named("Comments")
  lateinit var localRouter: Router

  /**
   * Must be set by the host before any social bar or send callback fires. Until then, reading it
   * throws UninitializedPropertyAccessException.
   */
  lateinit var listener: SocialSlidingPanelListener

  constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
  constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

  override fun init(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) {
    super.init(context, attrs, defStyleAttr, defStyleRes)

    // This must run before setResourceId or showComments, because both use localRouter.
    appInjector.injectMembers(this)
    setupSlidingPanel()
    setupSocialBarLayout()
    setupMentionListLayout()
    setupMessageInputLayout()
  }

  @ProvidePresenter
  fun providePresenter(): SocialSlidingPresenter {
    return appInjector.getInstance<SocialSlidingPresenter>()
  }

  override fun getContentResId() = R.layout.layout_social_sliding_panel

  private fun setupSlidingPanel() {
    commentsSlidingPanel.floatingButtonId = R.id.floatingButton
    // The keyboard stays open only while the panel is expanded
    commentsSlidingPanel.onSlidingStateChanged = { state ->
      if (state != SocialSlidingPanel.STATE_EXPANDED) {
        commentsInputLayout.hideKeyboard()
      }
    }
  }

  private fun setupMentionListLayout() {
    // Closing the list also tells the input, so the input can clear its own mention mode.
    mentionsListLayout.onCloseViewListener = {
      mentionsListLayout.setInvisible()
      commentsInputLayout.onCloseMentions()
    }
    mentionsListLayout.onMensionUserListener = {
      commentsInputLayout.setUser(it)
    }
    // The list starts hidden; the input's visibility callback shows it later.
    mentionsListLayout.setInvisible()
  }

  private fun setupSocialBarLayout() {
    // The panel shows its own comments count, so the bar's comment button stays hidden.
    socialBarLayout.isCommentButtonVisible = false
    socialBarLayout.listener = (object : SocialBarListener {
      override fun onRefresh() {
        listener.onRefreshClicked()
      }

      override fun openShare() {
        listener.onShareClicked()
      }

      override fun onSaveResponse(isSuccess: Boolean) {
        listener.onSaveResponse(isSuccess)
      }

      // A count of 5 shows "5" and hides the empty view. A count of 0 or less shows the empty
      // view.
      override fun onCommentsCountChanged(count: Int) {
        if (count > 0) {
          showCommentsCount(count.toString())
        } else {
          showEmptyComments()
        }
      }
    })
  }

  private fun setupMessageInputLayout() {
    commentsInputLayout.onMentionVisibilityListener = {
      mentionsListLayout.setInvisible(!it)
    }
    commentsInputLayout.onMentionListChangedListener = {
      if (it.isEmpty()) {
        mentionsListLayout.showNoMatched()
      } else {
        mentionsListLayout.showMatchedItems(it)
      }
    }
    commentsInputLayout.run {
      setOnClickListener {

      }
      onEditTextBackPressedListener = {
        hideKeyboard()
      }
      onMessageSendListener = { message, emotion ->
        listener.onSendMessage(message, emotion)
      }
      // Losing focus hides the keyboard and gaining it shows the keyboard, so the keyboard follows
      // the input's focus.
      onInputChangedFocus = {
        if (!it) {
          hideKeyboard()
        } else {
          showKeyboard()
        }
      }
    }
  }

  override fun showRefresh() {
    socialBarLayout.showRefresh()
    // Refresh also resets the count area to its empty state.
    showEmptyComments()
  }

  override fun setResourceId(resourceId: String) {
    socialBarLayout.setResourceId(resourceId)
    // newRootScreen clears the local comments stack and starts it at this resource with no comment
    // chosen.
    localRouter.newRootScreen("COMMENTS", CommentsFragment.createArguments(resourceId, null))
    commentsSlidingPanel.enableExpandableState()
  }

  override fun disableExpandableState() {
    commentsSlidingPanel.disableExpandableState()
  }

  /**
   * Passes the result to the presenter, which calls back through showRefresh and
   * disableExpandableState.
   */
  fun onResourceLoadingFailed() {
    presenter.onResourceLoadingFailed()
  }

  /**
   * The presenter answers by calling setResourceId on this view.
   */
  fun onResourceLoaded(resourceId: String) {
    presenter.onResourceLoaded(resourceId)
  }

  fun show() {
    setVisible()
  }

  fun hide() {
    setGone()
  }

  fun collapse() {
    commentsSlidingPanel.collapse()
  }

  fun isExpanded(): Boolean {
    return commentsSlidingPanel.isExpanded
  }

  /**
   * Unlike setResourceId, this pushes a comments screen onto the stack with navigateTo, so back
   * returns to the earlier screen. It also expands the panel right away. commentId may be null.
   */
  fun showComments(resourceId: String, commentId: String?) {
    socialBarLayout.setResourceId(resourceId)
    localRouter.navigateTo("COMMENTS", CommentsFragment.createArguments(resourceId, commentId))
    commentsSlidingPanel.enableExpandableState()
    commentsSlidingPanel.expand()
  }

  private fun showCommentsCount(s: String) {
    commentsCountView.text = s
    commentsCountView.setVisible()
    emptyCommentsView.setGone()
  }

  private fun showEmptyComments() {
    emptyCommentsView.setVisible()
    commentsCountView.setGone()
  }
}
