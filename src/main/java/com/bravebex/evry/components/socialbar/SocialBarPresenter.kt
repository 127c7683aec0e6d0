/*
 * Drives the social bar for one resource. While a view is attached and resourceId is not empty, it
 * streams the resource, its social info and its stats from ResourcesInteractor, and caches the
 * latest social info and stats. Those cached values feed the rating, the vote buttons and the
 * emotions popup. Vote handlers first pass through requestSecurityScopes. All subscriptions live
 * in compositeDisposable, which is cleared on detach and when the id becomes empty.
 */
package com.bravebex.evry.components.socialbar

import android.util.ArrayMap
import com.arellomobile.mvp.InjectViewState
import com.bravebex.auth.interactors.ProfileInteractor
import com.bravebex.evry.model.data.local.entity.ResourceSocialInfo
import com.bravebex.evry.model.data.local.entity.ResourceStats
import com.bravebex.evry.model.interactors.ResourcesInteractor
import com.bravebex.evry.presentation.base.BaseMoxyPresenter
import com.bravebex.evry.presentation.base.ErrorHandler
import com.bravebex.infrastructure.FdLog
import com.bravebex.infrastructure.IActionTracker
import javax.inject.Inject

@InjectViewState
public class SocialBarPresenter @Inject constructor(
  private val actionTracker: IActionTracker,
  private val profileInteractor: ProfileInteractor,
  private val resourcesInteractor: ResourcesInteractor,
  errorHandler: ErrorHandler
) : BaseMoxyPresenter<SocialBarView>(errorHandler)
{
  /**
   * These hold the latest values from the observers and are null until the first emission. Click
   * handlers fall back to an empty reaction or an empty ArrayMap when they are null.
   */
  private var socialInfo: ResourceSocialInfo? = null
  private var stats: ResourceStats? = null

  /**
   * True only between attachView and detachView, so the setter starts observing only when a view
   * exists.
   */
  private var attached: Boolean = false
  var resourceId: String = ""
    set(value)
    {
      // Setting the same id does nothing. A new id shows progress. An empty id clears every
      // subscription. A non-empty id set while detached is observed later, by attachView.
      if (field != value) {
        field = value
        viewState.showProgress()
        if (value.isEmpty()) {
          compositeDisposable.clear()
        } else if (attached) {
          observeResource(value)
        }
      }
    }

  private fun applySocialInfo(socialInfo: ResourceSocialInfo?) {
    this.socialInfo = socialInfo
    socialInfo ?: return

    val myReaction = socialInfo.myReaction
    viewState.setEmotion(myReaction ?: "")
    // The bookmark state is true only when the "save" tag is present, the same tag that
    // onSaveClick posts and onRemoveClick deletes.
    viewState.setBookmarkState(socialInfo.myTags.contains("save"))
    // Reading this property runs its getter, which recomputes the rating from both cached values.
    refreshRating
  }

  private fun applyStats(stats: ResourceStats?) {
    this.stats = stats
    stats ?: return

    viewState.setCommentsCount(stats.commentCount)
    refreshRating
  }

  override fun attachView(view: SocialBarView?)
  {
    super.attachView(view)

    // Starts observing an id that was set before the view attached.
    if (resourceId.isNotEmpty()) {
      observeResource(resourceId)
    }
    attached = true
  }

  override fun detachView(view: SocialBarView?)
  {
    attached = false
    compositeDisposable.clear()
    super.detachView(view)
  }

  private fun observeResource(id: String)
  {
    // Dropping the earlier subscriptions, including ones for a previous id, keeps a single id's
    // streams feeding the cache.
    compositeDisposable.clear()

    // Each emission of the resource only hides progress. On error the view shows a refresh option,
    // which onRefreshClicked handles.
    resourcesInteractor.observeResource(id)
      .doOnError { viewState.showRefresh() }.compositeSubscribe(
      onNext = {
        viewState.hideProgress()
      },
      onError = { throwable ->
        FdLog.e(TAG, "Can't observe resource: ${throwable.message}", throwable)
      }
    )

    resourcesInteractor.observeResourceSocialInfo(id).compositeSubscribe(
      onNext = {
        applySocialInfo(it)
      },
      onError = { throwable ->
        FdLog.e(TAG, "Can't observe resource: ${throwable.message}", throwable)
      }
    )

    resourcesInteractor.observeResourceStats(id).compositeSubscribe(
      onNext = {
        applyStats(it)
      },
      onError = { throwable ->
        FdLog.e(TAG, "Can't observe resource stats: ${throwable.message}", throwable)
      }
    )
  }

  // Recomputes the rating from the current reaction and the reaction stats.
  private val refreshRating: Unit
    get() {
      // With no stats the getter returns without touching the view. A missing reaction is passed
      // as an empty string.
      val myReaction = socialInfo?.myReaction ?: ""
      val reactions = stats?.reactions ?: return
      val rating = resourcesInteractor.calculateRating(myReaction, reactions)

      viewState.setRating(rating)
    }

  fun onUpButtonClicked()
  {
    profileInteractor.requestSecurityScopes {
      if (it.canVote) {
        val myReaction = socialInfo?.myReaction ?: ""
        val reactions = stats?.reactions ?: ArrayMap()

        // Example: no reaction or "dislike" becomes "like", and the popup opens with the reaction
        // held before the click. An existing "like" or other emotion is removed by sending null.
        if (myReaction.isEmpty() || myReaction == "dislike") {
          actionTracker.logAction("bottom_bar_upvote_pressed")
          updateMyReaction("like")
          viewState.showEmotionsPopup(myReaction, reactions)
        } else {
          updateMyReaction(null)
        }
      } else {
        viewState.showLinkingAccountsDialog()
      }
    }
  }

  fun onUpButtonLongClicked()
  {
    profileInteractor.requestSecurityScopes {
      if (it.canVote) {
        val myReaction = socialInfo?.myReaction ?: ""
        val reactions = stats?.reactions ?: ArrayMap()
        viewState.showEmotionsPopup(myReaction, reactions)
      } else {
        viewState.showLinkingAccountsDialog()
      }
    }
  }

  fun onDownButtonClicked()
  {
    profileInteractor.requestSecurityScopes {
      if (it.canVote) {
        val myReaction = socialInfo?.myReaction ?: ""

        // Any reaction other than "dislike", including none, becomes "dislike"; pressing again
        // while it is "dislike" removes it.
        if (myReaction != "dislike") {
          actionTracker.logAction("bottom_bar_downvote_pressed")
          updateMyReaction("dislike")
        } else {
          updateMyReaction(null)
        }
      } else {
        viewState.showLinkingAccountsDialog()
      }
    }
  }

  fun updateMyReaction(emotion: String?)
  {
    // Null means removal and is not logged as a reaction press. The cache is not updated here, so
    // the view changes only when observeResourceSocialInfo emits.
    if (emotion != null) {
      actionTracker.logAction("bottom_bar_reaction_pressed")
    }

    resourcesInteractor.updateMyReaction(resourceId, emotion).compositeSubscribe(
        { FdLog.d(TAG, "Reaction $emotion is successfully updated") },
        { FdLog.e(TAG, "Error when updateReactions: ${it.message}") })
  }

  fun onSaveClick()
  {
    actionTracker.logAction("bottom_bar_save_pressed")

    resourcesInteractor.postResourceTag(resourceId, "save").compositeSubscribe(
      {
        // Only saving reports its outcome to the view; onRemoveClick just logs.
        viewState.showBookmarkResult(true)
      },
      { throwable ->
        viewState.showBookmarkResult(false)
        FdLog.e(TAG, "Error when onSaveClick: ${throwable.message}")
      },
    )
  }

  fun onRemoveClick()
  {
    resourcesInteractor.deleteResourceTag(resourceId, "save").compositeSubscribe(
      {
        FdLog.d(TAG, "Tag `save` is successfully deleted")
      },
      { throwable ->
        FdLog.e(TAG, "Error when onRemoveClick: ${throwable.message}")
      },
    )
  }

  fun onCommentsClicked()
  {
    actionTracker.logAction("bottom_bar_comments_pressed")
    viewState.showComments()
  }

  fun onShareClicked()
  {
    actionTracker.logAction("bottom_bar_share_pressed")
    viewState.shareResource()
  }

  fun onMenuClicked()
  {
    viewState.showMenu()
  }

  fun onRefreshClicked()
  {
    // hideProgress comes later, from the next resource emission in observeResource.
    viewState.showProgress()
    viewState.refresh()
  }

  companion object
  {
    const val TAG: String = "SocialBarPresenter"
  }
}
