/*
 * Slides a floating button down out of view and fades it when hiding, and brings it back when
 * showing, over 150 ms each.
 */
package com.bravebex.evry.components.menu.animators

import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout

import com.bravebex.main.setGone
import com.bravebex.main.setVisible

class FloatingButtonAnimator : BaseViewAnimator() {

    private val decelerateInterpolator = DecelerateInterpolator()
    private val accelerateDecelerateInterpolator = AccelerateDecelerateInterpolator()

    fun hide(view: View, forced: Boolean = false) {
        // The cast requires FrameLayout params. A 56 px button with a 16 px bottom margin moves
        // down 72 px before it is set gone.
        val params = view.layoutParams as FrameLayout.LayoutParams
        val bottomMargin = params.bottomMargin
        animate(view, forced, 150L, 0f, 1f, 0f, targetY = (view.height + bottomMargin).toFloat(), endAction = { it.setGone() },
                animationInterpolator = accelerateDecelerateInterpolator)
    }

    fun show(view: View, forced: Boolean = false) {
        // Makes the view visible first, then returns it to zero translation and full alpha.
        animate(view, forced, 150L, 0f, 1f, 1f, startAction = { it.setVisible() },
                animationInterpolator = decelerateInterpolator)
    }

    companion object
}
