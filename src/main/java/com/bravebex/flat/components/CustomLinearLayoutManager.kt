/*
 * A LinearLayoutManager whose smooth scrolls use a scroller with an adjustable speed that aligns
 * the target item to the top of the list. smoothScrollToPosition creates that scroller, which
 * reads speedPerPixel from the outer class, so setSpeed applies to later scrolls.
 */
package com.bravebex.flat.components

import android.content.Context
import android.graphics.PointF
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.LinearSmoothScroller
import android.support.v7.widget.RecyclerView
import android.util.DisplayMetrics

class CustomLinearLayoutManager : LinearLayoutManager {

    /**
     * Milliseconds per pixel for LinearSmoothScroller; used until setSpeed is called.
     */
    private var speedPerPixel: Float = 100.0f

    constructor(context: Context) : super(context, LinearLayoutManager.VERTICAL, false)

    constructor(context: Context, orientation: Int, reverseLayout: Boolean) : super(context, orientation, reverseLayout)

    override fun smoothScrollToPosition(recyclerView: RecyclerView, state: RecyclerView.State, position: Int) {
        val linearSmoothScroller = TopSnappedSmoothScroller(recyclerView.context)
        linearSmoothScroller.targetPosition = position
        startSmoothScroll(linearSmoothScroller)
    }

    fun setSpeed(context: Context, speed: Float) {
        // Speed 20 gives 100 / 100 = 1, then 0.5 at density 2; speeds below 10 are clamped, giving
        // at most 2 before density.
        speedPerPixel = 100f / Math.max(speed * 5, 50f)
        speedPerPixel /= context.resources.displayMetrics.density
    }

    private inner class TopSnappedSmoothScroller(context: Context) : LinearSmoothScroller(context) {

        override fun computeScrollVectorForPosition(targetPosition: Int): PointF {
            return this@CustomLinearLayoutManager.computeScrollVectorForPosition(targetPosition)
        }

        override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
            return speedPerPixel
        }

        override fun getVerticalSnapPreference(): Int {
            // Vertical scrolls end with the target item's top at the list's top.
            return SNAP_TO_START
        }
    }
}
