/*
 * Open turns a view to 135 degrees at 0.75 scale; close restores 0 degrees and full scale.
 */
package com.bravebex.evry.components.menu.animators

import android.view.View

class FloatingMenuAnimator : BaseViewAnimator() {

    fun open(view: View, forced: Boolean = false) {
        animate(view, forced, 300L, 135f, .75f)
    }

    fun close(view: View, forced: Boolean = false) {
        animate(view, forced, 300L, 0f, 1f)
    }

    companion object
}
