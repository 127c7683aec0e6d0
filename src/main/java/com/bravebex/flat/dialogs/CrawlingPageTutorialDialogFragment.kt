/*
 * Shows a tutorial dialog in which a cursor image moves from its start point to the article title,
 * description and image areas, lighting each area's foreground as it arrives, then moves back
 * while all three fade out. onCreateDialog inflates the layout, hides the three foregrounds and
 * keeps the view in contentView. The show listener builds the animation from that view and starts
 * it. onStart and onStop then resume and pause the single AnimatorSet kept in animatorSet.
 */
package com.bravebex.flat.dialogs

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Dialog
import android.content.Context
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.IntProperty
import android.util.Property
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import com.afollestad.materialdialogs.MaterialDialog
import com.bravebex.evry.R
import com.bravebex.main.centerCoords
import com.bravebex.main.delta
import com.bravebex.main.repeatInfinite

import `in`.bravebex.launcher.dialogs.DialogFragmentWithContext
import `in`.bravebex.launcher.utils.Utils

class CrawlingPageTutorialDialogFragment: DialogFragmentWithContext(){
  private var contentView: View? = null
  /**
   * Null until the dialog is first shown; the show listener sets it, and onStart and onStop both
   * use it.
   */
  private var animatorSet: AnimatorSet? = null

  override fun onCreateDialog(savedInstanceState: Bundle?, context: Context): Dialog {
    val dialogView = LayoutInflater.from(context).inflate(R.layout.layout_crawling_page_tutorial, null)
    // Foregrounds start fully transparent (alpha 0), so every area looks unselected until its
    // fade-in animator raises the alpha to 255.
    dialogView.findViewById<FrameLayout>(R.id.articleTitleContainer)
        .foreground
        .alpha = 0
    dialogView.findViewById<FrameLayout>(R.id.articleImageContainer)
        .foreground
        .alpha = 0
    dialogView.findViewById<FrameLayout>(R.id.articleDescriptionContainer)
        .foreground
        .alpha = 0
    contentView = dialogView
    return MaterialDialog.Builder(context)
        .customView(dialogView, false)
        .title(R.string.flat_crawling_tutorial_title)
        .positiveText(R.string.flat_tutorial_next_button)
        .onPositive({ _, _ ->
          dismiss()
        })
        .build()
        .apply {
          // The animation is built only when the dialog shows, from contentView; if contentView is
          // null the animator stays null and nothing runs.
          setOnShowListener { dialog ->
            animatorSet = createAnimatorSet()?.also(Animator::start)
          }
        }
  }

  override fun onStart() {
    super.onStart()
    // On the first onStart animatorSet is still null, so the show listener is what starts it;
    // later onStart calls, after onStop paused it, resume from the paused point instead of
    // restarting.
    animatorSet?.apply {
      if (isStarted) {
        resume()
      } else {
        start()
      }
    }
  }

  override fun onStop() {
    animatorSet?.pause()
    super.onStop()
  }

  private fun createAnimatorSet(): AnimatorSet? {
    return contentView?.let { view ->
      val cursor = view.findViewById<ImageView>(R.id.cursorView)

      val center = cursor.centerCoords()
      // Each target is a container center taken relative to the cursor center through delta, with
      // index 0, the zero point, standing for the cursor's start.
      val coordinates = arrayOf(
          PointF(0F, 0F),
          view.findViewById<FrameLayout>(R.id.articleTitleContainer).centerCoords().delta(center),
          view.findViewById<FrameLayout>(R.id.articleDescriptionContainer).centerCoords().delta(center),
          view.findViewById<FrameLayout>(R.id.articleImageContainer).centerCoords().delta(center)
      )

      // Builds one leg per point, each going to the next point, with the last index wrapping to 0:
      // the legs are 0→1, 1→2, 2→3 and 3→0, and the last one brings the cursor home.
      val movements = (0 until coordinates.size).map { index ->
        val nextIndex = (index + 1).let { if (it >= coordinates.size) 0 else it }
        // Duration in ms is the distance divided by cursorSpeed, in seconds, times 1000: a
        // 500-unit leg at speed 1000 takes 0.5 s, i.e. 500 ms.
        Utils.createMovementAnimator(
            view.findViewById<ImageView>(R.id.cursorView),
            coordinates[index],
            coordinates[nextIndex],
            (computeMoveDuration(coordinates[index], coordinates[nextIndex], cursorSpeed) * 1000).toLong()
        )
      }

      val sequence = AnimatorSet()
      val initialDelay = (1000).toLong()
      // Kept in a variable because the return leg below is anchored after this same delay object.
      val finalDelay = Utils.createDelayAnimator(initialDelay)

      // Order: a 1000 ms pause, then for the title, description and image in turn a move and a
      // fade-in lasting selectionDuration, then the final pause; after that pause the return leg
      // and the three fade-outs run together.
      sequence.playSequentially(
          Utils.createDelayAnimator( initialDelay),
          // initial move
          movements[0],
          // ###ARTICLE TITLE###
          createFadeInAnimator(
              (view.findViewById<FrameLayout>(R.id.articleTitleContainer)),
              selectionDuration
          ),
          // move to description
          movements[1],
          // ###ARTICLE DESCRIPTION###
          createFadeInAnimator(
              (view.findViewById<FrameLayout>(R.id.articleDescriptionContainer)),
              selectionDuration
          ),
          // move to image
          movements[2],
          // ###ARTICLE IMAGE###
          createFadeInAnimator(
              (view.findViewById<FrameLayout>(R.id.articleImageContainer)),
              selectionDuration
          ),
          // delay
          finalDelay
      )


      // move back from image & turn elements off
      sequence.play(movements[3])
          .after(finalDelay)
          .with(
              createFadeOutAnimator(
                  (view.findViewById<FrameLayout>(R.id.articleTitleContainer)),
                  deselectionDuration
              )
          )
          .with(
              createFadeOutAnimator(
                  (view.findViewById<FrameLayout>(R.id.articleDescriptionContainer)),
                  deselectionDuration
              )
          )
          .with(
              createFadeOutAnimator(
                  (view.findViewById<FrameLayout>(R.id.articleImageContainer)),
                  deselectionDuration
              )
          )

      sequence.repeatInfinite()
      return@let sequence
    }
  }

  /**
   * Creates an animator for turning element on.
   *
   * @param v          the element to animate
   * @param duration   the duration of the animation
   * @param startDelay the delay of the animation
   * @return the animator
   */
  private fun createFadeInAnimator(v: FrameLayout, duration: Long, startDelay: Long = 0L): ObjectAnimator {
    // ofInt over DRAWABLE_ALPHA drives the foreground drawable's alpha from 0 (hidden) to 255
    // (opaque); every caller here leaves startDelay at its default of 0.
    return ObjectAnimator.ofInt(v.foreground, DRAWABLE_ALPHA, 0, 255).apply {
      this.duration = duration
      this.startDelay = startDelay
    }
  }

  /**
   * Creates an animator for turning element off.
   *
   * @param v          the element to animate
   * @param duration   the duration of the animation
   * @param startDelay the delay of the animation
   * @return the animator
   */
  private fun createFadeOutAnimator(v: FrameLayout, duration: Long, startDelay: Long = 0L): ObjectAnimator {
    // Mirror of the fade-in, from 255 down to 0; the three fade-outs take deselectionDuration and
    // play alongside the return leg.
    return ObjectAnimator.ofInt(v.foreground, DRAWABLE_ALPHA, 255, 0).apply {
      this.duration = duration
      this.startDelay = startDelay
    }
  }

  /**
   * Compute duration of mouse cursor moving animation.
   *
   * @param start    the start
   * @param end      the end
   * @param velocity the velocity
   * @return the distance between the points divided by the velocity
   */
  private fun computeMoveDuration(start: PointF, end: PointF, velocity: Int): Float {
    // Straight-line distance: from (0,0) to (300,400) it is 500, which at velocity 1000 gives 0.5
    // seconds; velocity must be nonzero for this plain division.
    val distance = Math.hypot((start.x - end.x).toDouble(), (start.y - end.y).toDouble()).toFloat()

    return distance / velocity
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }

  companion object {
    val TAG = "CrawlingPageTutorialDialogFragment"

    /**
     * A property wrapper that lets ObjectAnimator read and write Drawable.alpha directly; it is
     * typed on Drawable so the FrameLayout foregrounds can be animated.
     */
    val DRAWABLE_ALPHA: Property<Drawable, Int> = object : IntProperty<Drawable>("alpha") {

      override fun setValue(drawable: Drawable, value: Int) {
        drawable.alpha = value
      }

      override fun get(drawable: Drawable): Int {
        return drawable.alpha
      }
    }

    /**
     * These are shared by all instances and read when the animator set is built, so changes affect
     * only dialogs shown afterwards; cursorSpeed is in distance units per second, and the two
     * durations are in milliseconds.
     */
    var cursorSpeed = 1000
    var selectionDuration: Long = 1000L
    var deselectionDuration: Long = 500L

    fun newInstance(): CrawlingPageTutorialDialogFragment {
      return CrawlingPageTutorialDialogFragment()
    }
  }

}
