/*
 * Fades a shared list of views in or out together, either instantly or through a ValueAnimator
 * whose value is written to every view's alpha on each frame. setVisibility is the entry point: it
 * cancels any running fade, then either sets the end alpha directly or calls fade, which stores
 * the new animator so stop and later calls can cancel it. Visibility goes to setVisible when a
 * fade starts, ends or is cancelled. clean drops the view list and animator reference, after which
 * the null-safe loops no longer touch any view.
 */
package com.bravebex.flat.animations

import android.animation.Animator
import android.animation.ValueAnimator
import android.view.View
import com.bravebex.main.setVisible

class AlphaViewsAnimator(private var views: List<View?>?) {
    var duration = 300L
    private var animator: Animator? = null

    fun stop() {
        animator?.cancel()
    }

    fun clean() {
        views = null
        animator = null
    }

    fun setVisibility(forced: Boolean, isVisible: Boolean) {
        // Cancelling first runs the old animator's onAnimationCancel, which snaps its views to its
        // own target before the new state is applied.
        animator?.cancel()
        val endAlpha = if (isVisible) 1.0f else 0.0f
        // Start is the opposite extreme of the end, so showing fades 0 to 1 and hiding fades 1 to
        // 0, whatever alpha the views had.
        val startAlpha = if (isVisible) 0.0f else 1.0f
        if (forced) {
            views?.forEach { view ->
                view?.alpha = endAlpha
                view?.setVisible(endAlpha > 0.0f)
            }
        } else {
            fade(startAlpha, endAlpha)
        }
    }

    private fun fade(from: Float, to: Float) {
        if (from != to) {
            val valueAnimator = ValueAnimator.ofFloat(from, to).apply {
                duration = this@AlphaViewsAnimator.duration
                addUpdateListener { animation ->
                    try {
                        views?.forEach { view ->
                            view?.alpha = animation.animatedValue as Float
                        }
                    } catch (e: Exception) {
                        // Stop the animation if the views can no longer be updated
                        try {
                            // Clearing the listeners before cancel keeps onAnimationCancel from
                            // touching views that just failed to update.
                            listeners.clear()
                            cancel()
                        } catch (ignored: Exception) {
                        }
                    }
                }
                addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator?) {
                        views?.forEach { view ->
                            view.setVisible(true)
                        }
                    }

                    override fun onAnimationEnd(animation: Animator?) {
                        views?.forEach { view ->
                            view.setVisible(to > 0.0f)
                        }
                    }

                    override fun onAnimationRepeat(animation: Animator?) {
                    }

                    // An interrupted fade leaves every view at its target alpha and matching
                    // visibility rather than part-way.
                    override fun onAnimationCancel(animation: Animator?) {
                        views?.forEach { view ->
                            view?.alpha = to
                            view.setVisible(to > 0.0f)
                        }
                    }
                })
                start()
            }
            // Kept so stop and the next setVisibility call can cancel this fade.
            animator = valueAnimator
        }
    }
}
