/*
 * Animates a view's height from startHeight to targetHeight by rewriting its layout params on each
 * frame and requesting a new layout.
 */
package com.bravebex.flat.animations

import android.view.View
import android.view.animation.Animation
import android.view.animation.Transformation

class ResizeAnimation(
        private var view: View,
        private var startHeight: Float,
        private val targetHeight: Float
) : Animation() {

    override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
        // With start 100, target 300 and interpolated time 0.5 this gives 200; fractions are
        // truncated by toInt.
        val newHeight = (startHeight + (targetHeight - startHeight) * interpolatedTime).toInt()

        view.layoutParams.height = newHeight
        view.requestLayout()
    }

    /**
     * Tells the animation framework that this animation changes the view's bounds.
     */
    override fun willChangeBounds(): Boolean {
        return true
    }
}
