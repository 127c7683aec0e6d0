/*
 * Moves a view to a target rotation, scale, alpha and translation, either instantly or through a
 * view property animation. Subclasses choose the targets and durations, and use the start and end
 * callbacks to change visibility around the move.
 */
package com.bravebex.evry.components.menu.animators

import android.support.v4.view.ViewCompat
import android.view.View
import android.view.animation.Interpolator
import android.view.animation.OvershootInterpolator

open class BaseViewAnimator {

    /**
     * A tension of 3 overshoots further than the interpolator's default before it settles.
     */
    private val overshootInterpolator: Interpolator = OvershootInterpolator(3f)

    protected fun animate(view: View,
                          forced: Boolean,
                          duration: Long,
                          targetAngle: Float,
                          targetScale: Float,
                          targetAlpha: Float = 1f,
                          targetX: Float = 0f,
                          targetY: Float = 0f,
                          startAction: ((View) -> Unit)? = null,
                          endAction: ((View) -> Unit)? = null,
                          animationInterpolator: Interpolator = overshootInterpolator) {
        // Forced mode runs the start callback, sets every property and runs the end callback, in
        // that order, so the result matches a finished animation.
        if (forced) {
            startAction?.invoke(view)
            view.rotation = targetAngle
            view.alpha = targetAlpha
            view.scaleX = targetScale
            view.scaleY = targetScale
            view.translationX = targetX
            view.translationY = targetY
            endAction?.invoke(view)
        } else {
            // Runs on a hardware layer, and both scale axes share one target.
            ViewCompat.animate(view)
                    .rotation(targetAngle)
                    .scaleX(targetScale)
                    .scaleY(targetScale)
                    .alpha(targetAlpha)
                    .translationX(targetX)
                    .translationY(targetY)
                    .withStartAction { startAction?.invoke(view) }
                    .withEndAction { endAction?.invoke(view) }
                    .withLayer()
                    .setDuration(duration)
                    .setInterpolator(animationInterpolator)
                    .start()
        }
    }

    companion object
}
